/*
 * A web view screen that shows Nutaku login, payment and logout pages and hands control back to
 * the SDK. start launches it with a URL and an open mode. When the browser returns with a new
 * intent, onNewIntent posts CHECK_LOGIN if the SDK finds user info in it, otherwise lets the SDK
 * read a payment outcome, and then finishes. Every finish calls the static finish listener, which
 * NutakuLoginManager uses to report logout.
 */
package com.branelin.sdk.login.nutaku;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.greenrobot.eventbus.EventBus;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.event_bus.SDKEventBusMsgType;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.activity.MyWebViewActivity;
import com.valderia.core.utils.view.FixWebView;
import com.nutaku.sdk.NutakuAndroidSdk;
import com.branelin.sdk.R;

public class NutakuLoginPayActivity extends MyWebViewActivity {
    private static final String TAG = "NutakuLoginPayActivity";
    /**
     * Static, so it is shared by every instance and outlives any one activity; the code that sets
     * it also clears it.
     */
    private static OnFinishListener finishListener;
    private int mOpenMode = OpenMode.LOGIN;

    public static void setFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    /**
     * showTop is true only for LOGOUT; parseIntent reads openMode back.
     */
    public static void start(Context context, String url, int openMode) {
        Intent intent = new Intent(context, NutakuLoginPayActivity.class);
        intent.putExtra("uri", url);
        intent.putExtra("showTop", openMode == OpenMode.LOGOUT);
        intent.putExtra("openMode", openMode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        // Replaces the chrome client so that pages opening new windows get a child WebView from
        // onCreateWindow.
        webView.setWebChromeClient(webChromeClient);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d(TAG,"NutakuLoginPayActivity->onNewIntent");
        // setIntent makes getIntent return the new intent, so both SDK calls see the data the
        // browser sent back.
        setIntent(intent);
        if (NutakuAndroidSdk.tryGrabUserInfoFromIntent(getIntent())) {
            //从登录页面返回，发送消息通知查询登录状态
            EventBus.getDefault().post(new SDKEventBusMsgInfo(SDKEventBusMsgType.CHECK_LOGIN));
        } else {
            //从支付页面返回，尝试获取支付结果
            NutakuAndroidSdk.tryGrabNutakuPaymentOutcomeFromIntent(intent);
        }

        // The activity finishes in both cases, and that also fires the finish listener.
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed in every mode but closes the page only in LOGOUT mode; in LOGIN and PAY
        // it does nothing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mOpenMode == OpenMode.LOGOUT && event.getAction() == KeyEvent.ACTION_UP) {
                finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        // Because finish is overridden, every caller of finish triggers the listener, including
        // onNewIntent and Back in LOGOUT mode.
        super.finish();
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Falls back to LOGIN when the extra is absent, the same as the field's initial value.
        mOpenMode = intent.getIntExtra("openMode", OpenMode.LOGIN);
    }

    /**
     * Int constants rather than an enum; within this class only LOGOUT changes behaviour, through
     * the top bar and the Back key.
     */
    public interface OpenMode {
        int LOGIN = 1;
        int PAY = 2;
        int LOGOUT = 3;
    }

    public interface OnFinishListener {
        void onFinish();
    }

    @Override
    protected void initWebView(WebView view) {
        super.initWebView(view);
        // The login and pay pages open popups, which onCreateWindow below adds as new views.
        view.getSettings().setSupportMultipleWindows(true);
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onCloseWindow(WebView window) {
            // Removes the popup view that onCreateWindow added once the page closes it.
            LogUtil.d(TAG, "onCloseWindow");
            ((RelativeLayout) findViewById(R.id.wv_container)).removeView(window);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            LogUtil.d(TAG, "onCreateWindow->isDialog:" + isDialog);
            LogUtil.d(TAG, "onCreateWindow->isUseGesture:" + isUserGesture);
            LogUtil.d(TAG, "onCreateWindow->resultMsg:" + resultMsg);
            // Popups are added as full-size children of wv_container, drawn
            // over the main web view.
            RelativeLayout mRlContainer = (RelativeLayout) NutakuLoginPayActivity.this.findViewById(R.id.wv_container);
            WebView newWebView = new FixWebView(view.getContext());
            newWebView.setBackgroundColor(Color.WHITE);

            mRlContainer.addView(newWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // initWebView gives the popup the settings set up for web views in this activity, and
            // this client is set on it too, so nested popups are handled the same way.
            initWebView(newWebView);
            //新窗口同样由该客户端处理
            newWebView.setWebChromeClient(this);
            // Passing the new view back through the transport and sending the message lets WebView
            // load the popup into it; returning true reports that a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

    };

}
