/*
 * Activity that shows the customer-service web page from the URL in its launching intent, and
 * hands the page's events and activity results to a CSerManager. While a normal service page is
 * open, CSerLoopManager listening is stopped, then restarted on destroy; the delete-account page
 * skips both steps. On first window focus, it measures the root layout against the real screen
 * height and adds padding for the status and navigation bars when they do not add up.
 */
package com.branelin.sdk.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;
import com.branelin.sdk.R;

public class CSerWebActivity extends Activity {
    private static final String TAG = "TestCSerWeb";
    private WebView wb;
    private boolean isDeleteAccount;
    private CSerManager manager;
    private boolean isCheckVivoLayoutSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.branelin_activity_cser_webview);
        // The same flag checked here must be checked again in onDestroy, so that stop and restart
        // of listening stay paired.
        isDeleteAccount = getIntent().getBooleanExtra(CSerManager.IS_DELETE_ACCOUNT, false);
        if (!isDeleteAccount) {
            CSerLoopManager.getInstance().stopListen();
        }
        initView();
        loadData();
        LogUtil.i("CSerWebActivity onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        JMData.onResume();
        LogUtil.i("CSerWebActivity onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        JMData.onPause();
        LogUtil.i("CSerWebActivity onPause");
    }

    /**
     * Reads the framework dimension by name; returns 0 when the resource is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int height = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * Same lookup for the navigation bar; 0 when the device defines no such dimension.
     */
    public static int getNavigationBarHeight(Context context) {
        int height = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    private void initView() {
        wb = (WebView) findViewById(R.id.cus_ser_web_view);
        // The manager reads this activity's intent extras, so it must be built before loadData.
        manager = new CSerManager(this, wb);
    }

    private void loadData() {
        // Either a normal service URL or the delete-account URL, as set by CSerManager.
        String url = getIntent().getStringExtra(CSerManager.CUSTOMER_URL);
        wb.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources; after this the manager must not call into it.
        wb.destroy();
        if (!isDeleteAccount) {
            CSerLoopManager.getInstance().starListen();
        }
        LogUtil.i("CSerWebActivity onDestroy");
    }

    /**
     * Every result goes to the manager, which matches its own request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtil.d("CSerWebActivity---requestCode=" + requestCode);
        manager.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sizes are checked on focus because by then the layout has been measured and getHeight
        // returns real values.
        if (hasFocus) {
            checkVivoLayoutSize();
        }
    }

    /**
     * Runs at most once per activity instance, guarded by isCheckVivoLayoutSize.
     */
    private void checkVivoLayoutSize() {
        if (isCheckVivoLayoutSize) {
            Log.d(TAG, "已经检测了根布局的宽高了，直接返回");
            return;
        }
        isCheckVivoLayoutSize = true;
        RelativeLayout root = (RelativeLayout) findViewById(R.id.layout_root);
        final int rootW = root.getWidth();
        final int rootH = root.getHeight();
        Log.d(TAG, "根布局的宽高为:" + rootW + "X" + rootH);
        final int navigationH = getNavigationBarHeight(this);
        final int statusH = getStatusBarHeight(this);
        // Example: status bar 80, navigation bar 120, root 2200 gives 2400; on a 2400 px screen
        // nothing changes.
        final int totalH = navigationH + statusH + rootH;
        Log.d(TAG, "状态栏高度为:" + statusH);
        Log.d(TAG, "导航栏高度为:" + navigationH);

        Point outPoint = new Point();
        // getRealSize includes the system bar areas, so it can be compared with this sum.
        getWindowManager().getDefaultDisplay().getRealSize(outPoint);
        int screeH = outPoint.y;
        Log.d(TAG, "屏幕宽高为:" + outPoint.x + "X" + outPoint.y);
        if (totalH == screeH) {
            Log.d(TAG, "状态栏高度 + 导航栏高度 + 根布局高度 = 屏幕高度，UI正常，不用强兼");
        } else {
            Log.d(TAG, "需要强兼");
            // If the root fills the whole 2400 px screen, padding 80 at the top and 120 at the
            // bottom keeps content out from under both bars.
            if (screeH == rootH) {
                Log.d(TAG, "屏幕高度 = 根布局高度，UI发生异常，设置top padding和bottom padding");
                root.setPadding(0, statusH, 0, navigationH);
            } else {
                Log.d(TAG, "单纯设置bottom padding");
                // Any other mismatch, such as a root of 2280 on that screen, only reserves the
                // navigation bar height at the bottom.
                root.setPadding(0, 0, 0, navigationH);
            }
        }
    }
}
