/*
 * The SDK's in-app browser: a screen with an optional title bar (title, close button), a web view
 * container and a loading cover shown until the first page has loaded. It is opened with an intent
 * whose extras say what to show:
 *   "uri"        the page to load;
 *   "title"      the title text (a title, or showTop, makes the bar visible);
 *   "titleColor" / "titleBg"  title text and bar colours (0 keeps the layout's colours);
 *   "showTop"    show the bar even without a title (it then shows the page's own title).
 * Subclasses extend initView (extra views, JavaScript bridges) and call loadUI again for a new
 * intent. Back goes back in the page history first, then closes the screen.
 */
package com.valderia.core.utils.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.IPublic;
import com.valderia.core.R;
import com.valderia.core.utils.view.FixWebView;

public class MyWebViewActivity extends Activity implements IPublic {
    protected WebView webView;
    private View topBar;
    private TextView titleView;
    private View loadingView;
    private boolean titleFromPage;

    public static void startActivity(Context context, String uri) {
        Intent intent = new Intent(context, MyWebViewActivity.class);
        intent.putExtra("uri", uri);
        start(context, intent);
    }

    /**
     * Opens the page with the title bar showing the page's own title.
     */
    public static void startActivityWithTitle(Context context, String uri) {
        Intent intent = new Intent(context, MyWebViewActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("showTop", true);
        start(context, intent);
    }

    public static void startActivityWithTitle(Context context, String uri, String title, int titleColor, int titleBg) {
        Intent intent = new Intent(context, MyWebViewActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("title", title);
        intent.putExtra("titleColor", titleColor);
        intent.putExtra("titleBg", titleBg);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_webview_activity);
        initView();
        loadUI();
    }

    public void initView() {
        topBar = findViewById(R.id.rl_webview_top);
        titleView = findViewById(R.id.tv_webview_title);
        loadingView = findViewById(R.id.layout_loading_container);
        ImageView close = findViewById(R.id.iv_webview_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RelativeLayout container = findViewById(R.id.wv_container);
        webView = new FixWebView(this);
        container.addView(webView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        initWebView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (titleFromPage && title != null) {
                    titleView.setText(title);
                }
            }
        });
    }

    /**
     * The settings every web view of this screen gets: JavaScript, DOM storage, wide viewport.
     */
    protected void initWebView(WebView view) {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);
    }

    /**
     * Applies the current intent's extras to the title bar and loads its page.
     */
    public void loadUI() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String title = intent.getStringExtra("title");
        boolean showTop = intent.getBooleanExtra("showTop", false) || !TextUtils.isEmpty(title);
        titleFromPage = TextUtils.isEmpty(title);
        topBar.setVisibility(showTop ? View.VISIBLE : View.GONE);
        titleView.setText(title == null ? "" : title);
        int titleColor = intent.getIntExtra("titleColor", 0);
        if (titleColor != 0) {
            titleView.setTextColor(titleColor);
        }
        int titleBg = intent.getIntExtra("titleBg", 0);
        if (titleBg != 0) {
            topBar.setBackgroundColor(titleBg);
        }
        String uri = intent.getStringExtra("uri");
        if (!TextUtils.isEmpty(uri)) {
            webView.loadUrl(uri);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
        }
        super.onDestroy();
    }
}
