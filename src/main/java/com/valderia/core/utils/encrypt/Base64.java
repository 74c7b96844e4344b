/*
 * Base64 of text: encode turns the text's bytes in the given charset into Base64 (no line
 * breaks), decode turns Base64 back into text in that charset. Bad input or an unknown charset
 * gives "".
 */
package com.valderia.core.utils.encrypt;

public class Base64 {

    public static String encode(String text, String charset) {
        if (text == null) {
            return "";
        }
        try {
            return android.util.Base64.encodeToString(text.getBytes(charset), android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decode(String base64, String charset) {
        if (base64 == null) {
            return "";
        }
        try {
            return new String(android.util.Base64.decode(base64, android.util.Base64.DEFAULT), charset);
        } catch (Exception e) {
            return "";
        }
    }
}
