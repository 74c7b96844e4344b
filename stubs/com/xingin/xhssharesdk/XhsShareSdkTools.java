/*
 * Stand-in for the Xiaohongshu share SDK's XhsShareSdkTools: whether the installed Xiaohongshu app
 * can take a note. On the stand-in device it is installed and recent enough (checkResultCode 0;
 * -1 would be not installed, -2 too old).
 */
package com.xingin.xhssharesdk;

import android.content.Context;

public final class XhsShareSdkTools {

    private XhsShareSdkTools() {
    }

    public static SupportResult isSupportShareNote(Context context) {
        return new SupportResult(0);
    }

    public static final class SupportResult {
        public final int checkResultCode;

        SupportResult(int checkResultCode) {
            this.checkResultCode = checkResultCode;
        }
    }
}
