/*
 * Text checks of the push module. isBlank is true for null, empty and whitespace-only text.
 */
package com.ralradex.push.core.utils;

public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
