/*
 * Converts a long to its 8 big-endian bytes and back.
 */
package com.valderia.core.utils.app;

public class BinaryUtils {

    /**
     * Writes the value into the first 8 bytes of the array, most significant byte first.
     */
    public static void longToByteArray(long value, byte[] out) {
        for (int i = 0; i < 8; i++) {
            out[i] = (byte) (value >>> (56 - 8 * i));
        }
    }

    /**
     * Reads the first 8 bytes, most significant first; a shorter array is read as far as it goes.
     */
    public static long byteArrayToLong(byte[] bytes) {
        long value = 0;
        for (int i = 0; i < 8 && i < bytes.length; i++) {
            value = (value << 8) | (bytes[i] & 0xffL);
        }
        return value;
    }
}
