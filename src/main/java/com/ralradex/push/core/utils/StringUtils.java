/*
 * Text checks of the push module, as the core's StringUtil makes them. isBlank is true for null,
 * empty and whitespace-only text.
 */
package com.ralradex.push.core.utils;

import com.valderia.core.utils.text.StringUtil;

public class StringUtils {

    public static boolean isBlank(String str) {
        return StringUtil.isBlank(str);
    }
}
