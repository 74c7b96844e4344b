/*
 * Stand-in for the QQ open SDK's UiError: the error QQ reports to an IUiListener (the stand-in QQ
 * never reports one).
 */
package com.tencent.tauth;

public class UiError {
}
