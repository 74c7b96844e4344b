/*
 * Stand-in for the LD (LeiDian) SDK: the error of a call that needs a signed-in LD user.
 */
package com.ld.sdk.internal;

public class LDNotLoginException extends LDException {
    public LDNotLoginException(String message) {
        super(message);
    }
}
