/*
 * Gives full-screen activities a common setup: no title bar, screen kept on, status and navigation
 * bars hidden in sticky immersive mode, content drawn into the display cutout on newer devices,
 * and a layout chosen by the subclass. Resume and pause are forwarded to JMData, and destruction
 * is passed to ReflectUtil with this activity.
 */
package com.branelin.sdk.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.io.ReflectUtil;

public abstract class BaseMaskActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, and content is set at the end
        // of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
        //隐藏状态栏和导航栏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION// hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Runs after the immersive flags; on API 28 and above it adds LAYOUT_STABLE and
        // LAYOUT_FULLSCREEN to them.
        setWindowLayoutInDisplayCutoutMode(this, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        // The layout id comes from the subclass and is applied last, after all window settings.
        setContentView(getLayoutId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        JMData.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JMData.onPause();
    }
    /**
     * 设置刘海屏显示模式
     */
    @TargetApi(28)
    public void setWindowLayoutInDisplayCutoutMode(Activity activity, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            // SHORT_EDGES lets content extend into the cutout area along the short edges of the
            // screen.
            attributes.layoutInDisplayCutoutMode = mode;
            activity.getWindow().setAttributes(attributes);
            activity.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReflectUtil.getBaseViewActivityDestroyed(this);
    }

    public abstract int getLayoutId();

}
