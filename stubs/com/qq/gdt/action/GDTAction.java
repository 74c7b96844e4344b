/*
 * Stand-in for Tencent GDT's user action SDK: getClickID gives the ad click id the install came
 * from. There was no ad click here, so it answers "" unless a run sets {@link #clickId}.
 */
package com.qq.gdt.action;

import android.content.Context;

public class GDTAction {
    /** The click id to report; "" means the install came from no ad click. */
    public static volatile String clickId = "";

    public static String getClickID(Context context) {
        return clickId;
    }
}
