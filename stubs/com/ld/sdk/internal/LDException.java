/*
 * Stand-in for the LD (LeiDian) SDK: an error it reports.
 */
package com.ld.sdk.internal;

public class LDException extends Exception {
    public LDException(String message) {
        super(message);
    }
}
