/*
 * Opens a privacy page in the SDK web view activity and lets that page ask for the consent options
 * form. Both static starters may add "&eea=1" to the URL, then launch this activity with the URL
 * as the "uri" extra. initView then wires a JavaScript bridge whose messages arrive at
 * sendClientMessage.
 */
package com.valderia.ui.oversea;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valderia.core.R;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.activity.MyWebViewActivity;
import com.branelin.core.BranelinSDKCore;
import com.branelin.sdk.customer.CSerInternalCallback;
import com.branelin.sdk.customer.CSerJSToAndroid;

public class PrivacyWebViewActivity extends MyWebViewActivity implements CSerInternalCallback {
    public static void startActivity(Context context, String url) {
        // Both conditions must hold: a URL without "umpEnable=1" passes unchanged. Because &&
        // short-circuits, the core is not even asked whether the form can be shown in that case.
        if (url.contains("umpEnable=1") && BranelinSDKCore.getInstance().canShowPrivacyOptionsForm(context)) {
            url += "&eea=1";
        }
        LogUtil.d("Privacy url: " + url);

        Intent intent = new Intent(context, PrivacyWebViewActivity.class);
        intent.putExtra("uri", url);
        context.startActivity(intent);
    }

    public static void startActivityWithTitle(Context context, String url, String title, int titleColor, int titleBg) {
        if (url.contains("umpEnable=1") && BranelinSDKCore.getInstance().canShowPrivacyOptionsForm(context)) {
            url += "&eea=1";
        }
        LogUtil.d("Privacy url: " + url);

        Intent intent = new Intent(context, PrivacyWebViewActivity.class);
        intent.putExtra("uri", url);
        // Title text, colour and background travel as extras next to the same "uri" key;
        // startActivity sends none of them.
        intent.putExtra("title", title);
        intent.putExtra("titleColor", titleColor);
        intent.putExtra("titleBg", titleBg);
        context.startActivity(intent);
    }

    /**
     * The other bridge callbacks do nothing here; only sendClientMessage reacts to the page.
     */
    @Override
    public void notifyLogCustomEvents(String s, String s1) {

    }

    @Override
    public void notifyGetSDKInfo() {

    }

    @Override
    public void notifyCloseView() {

    }

    @Override
    public void sendClientMessage(String s, String s1) {
        // Messages with any other name are ignored, and the second argument is never read.
        if(s.equals("showUMPPrivacyOptionsForm")) {
            BranelinSDKCore.getInstance().showPrivacyOptionsForm(this);
        }
    }

    @Override
    public void initView() {
        super.initView();
        // The bridge is exposed to page scripts as "customer" and receives this activity as its
        // callback, which is how page messages reach sendClientMessage.
        webView.addJavascriptInterface(new CSerJSToAndroid(this), "customer");
        RelativeLayout titleLayout = findViewById(R.id.rl_webview_top);
        ImageView iv_close = findViewById(R.id.iv_webview_close);
        // The title bar and close icon are forced visible, and the icon simply finishes the
        // activity.
        titleLayout.setVisibility(View.VISIBLE);
        iv_close.setVisibility(View.VISIBLE);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
