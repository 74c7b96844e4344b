/*
 * A WebView that can be created on every Android version the SDK supports. On Android 5.0 and
 * 5.1 the system WebView crashes when it is built on an Activity context whose configuration was
 * changed (for example by a language switch), so there it is built on a context with a fresh
 * configuration; elsewhere it is a plain WebView.
 */
package com.valderia.core.utils.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class FixWebView extends WebView {

    public FixWebView(Context context) {
        super(fixContext(context));
    }

    public FixWebView(Context context, AttributeSet attrs) {
        super(fixContext(context), attrs);
    }

    private static Context fixContext(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
