/*
 * In-app browser screen for web checkout pages, built on MyWebViewActivity with a visible top bar,
 * a close button and a JavaScript bridge. Of the bridge callbacks only notifyCloseView acts, by
 * closing the screen; the others are ignored.
 */
package com.branelin.sdk.purchase.web;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valderia.core.R;
import com.valderia.core.utils.activity.MyWebViewActivity;
import com.branelin.sdk.customer.CSerInternalCallback;
import com.branelin.sdk.customer.CSerJSToAndroid;

public class WebViewActivity extends MyWebViewActivity implements CSerInternalCallback {

    public static void startActivity(Context context, String uri) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("uri", uri);
        context.startActivity(intent);
    }


    @Override
    public void initView() {
        super.initView();
        // Pages can reach CSerJSToAndroid as the JavaScript object "customer", and this activity
        // is its callback.
        webView.addJavascriptInterface(new CSerJSToAndroid(this), "customer");
        RelativeLayout rl_webview_top = (RelativeLayout) findViewById(R.id.rl_webview_top);
        ImageView iv_webview_close = (ImageView) findViewById(R.id.iv_webview_close);
        // The top bar and close button are shown so the user can leave the page. Closing only
        // finishes this screen and sends nothing to any payment listener.
        rl_webview_top.setVisibility(View.VISIBLE);
        iv_webview_close.setVisibility(View.VISIBLE);
        iv_webview_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void sendClientMessage(String messageId, String messageBody) {

    }

    @Override
    public void notifyGetSDKInfo() {

    }

    @Override
    public void notifyCloseView() {
        finish();
    }

    @Override
    public void notifyLogCustomEvents(String eventName, String eventParams) {

    }
}
