/*
 * An error of the push module: a code and a message. Server errors carry the server state's code
 * and msg; errors raised on the device carry the module's own codes.
 */
package com.ralradex.push.core;

public class JodoPushError {

    private final int errorCode;
    private final String errorMessage;

    public JodoPushError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "JodoPushError{" +
                "errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
