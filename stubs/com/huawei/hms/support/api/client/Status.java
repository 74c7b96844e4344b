/*
 * Stand-in for HMS's Status: a status code and message, and, where the stand-in has one, a page
 * to resolve it. The only resolution the stand-in has is its checkout page for a paid purchase
 * (tests only): "opening" it hands the host activity its result at once, RESULT_OK with the
 * purchase data, through onActivityResult under the given request code.
 */
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class Status {
    private final int statusCode;
    private final String statusMessage;
    private final Intent resolutionResult;

    public Status(int statusCode, String statusMessage) {
        this(statusCode, statusMessage, null);
    }

    /**
     * resolutionResult is the Intent the resolution page answers with, or null for none.
     */
    public Status(int statusCode, String statusMessage, Intent resolutionResult) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolutionResult = resolutionResult;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean hasResolution() {
        return resolutionResult != null;
    }

    public void startResolutionForResult(final Activity activity, final int requestCode) throws IntentSender.SendIntentException {
        if (resolutionResult == null) {
            throw new IntentSender.SendIntentException("no resolution");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, requestCode, Activity.RESULT_OK, resolutionResult);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
