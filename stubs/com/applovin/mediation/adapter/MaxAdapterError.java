/*
 * Stand-in for the error an adapter hands to AppLovin MAX: the network's error code.
 */
package com.applovin.mediation.adapter;

public class MaxAdapterError {
    private final int errorCode;

    public MaxAdapterError(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "MaxAdapterError{errorCode=" + errorCode + "}";
    }
}
