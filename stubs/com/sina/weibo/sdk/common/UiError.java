/*
 * Stand-in for the Weibo SDK's UiError: the code, message and detail of a failed share (the
 * stand-in Weibo never reports one).
 */
package com.sina.weibo.sdk.common;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
