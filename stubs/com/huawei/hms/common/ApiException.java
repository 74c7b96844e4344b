/*
 * Stand-in for HMS's ApiException: a failed HMS call with its status code (for the account kit,
 * 2012 means the user cancelled the sign-in).
 */
package com.huawei.hms.common;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
