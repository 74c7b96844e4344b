/*
 * Shows an announcement as a full-screen overlay window that holds a WebView with the page at a
 * given URL, plus a row of confirm and optional cancel buttons. showDialog replaces any earlier
 * dialog and records the new one in a static field. The view tree is built and added to the
 * WindowManager on the main thread. An optional progress strip can later be inflated and pinned to
 * the bottom of the overlay. onActivityResume re-adds or rebuilds the overlay when it is no longer
 * shown, using the progress state kept in fields so the strip can be restored.
 */
package com.valderia.ui.chn;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderia.announcement.event_bus.OnAnnouncementUICreateListener;
import com.valderia.announcement.event_bus.OnAnnouncementUIDismissListener;
import com.valderia.announcement.inner.AnnouncementUI;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ResourceUtil;
import com.valderia.core.utils.app.ThreadUtil;

public class AnnouncementUIHelper implements AnnouncementUI {

    public interface OnDialogDismissListener {
        void onDismiss();
    }

    /**
     * Called from the root view's detach callback, so it fires on every removal from the window,
     * whether through remove() or any other detach.
     */
    public OnDialogDismissListener dismissListener;

    public void setDismissListener(OnDialogDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * The dialog most recently created by showDialog; cleared by remove(). onActivityResume only
     * acts on this instance.
     */
    private static AnnouncementUIHelper singleInstance;

    /**
     * Chooses the button layout in initBtn. When true, a cancel button sits left of confirm; when
     * false, confirm alone spans the row.
     */
    private boolean cancelAble;
    private WindowManager.LayoutParams wmParams;
    private WindowManager wmManager;
    private View mView;
    private TextView myTextView;
    private Button btnConfirm;
    private Button btnCancel;
    private ProgressBar progressbar;
    private RelativeLayout relativeLayout;

    private WebView webview;
    private String messageUrl = null;

    /**
     * Progress state kept apart from the views so that resumeView can rebuild the strip with its
     * last value and text.
     */
    private boolean progressOnView = false;
    private int progressData = 0;

    private String progressTips = "";
    /**
     * Also serves as the "already inflated" marker: initProgressView does nothing once this is
     * non-null.
     */
    private RelativeLayout.LayoutParams progressContentParam;

    private View.OnClickListener confirmAction, cancelAction;

    private AnnouncementUIHelper() {}

    private static final String TAG = "ApkUpdateUIHelper";

    /**
     * The previous instance is removed before the new one is recorded, so at most one dialog stays
     * tracked. The create listener receives the helper right after the build has been handed to
     * the main thread, so its views may not exist yet.
     */
    public static AnnouncementUIHelper showDialog(Context context, boolean cancelAble, String messageUrl,
            View.OnClickListener confirmAction, View.OnClickListener cancelAction,
            OnAnnouncementUICreateListener uiCreateListener) {
        AnnouncementUIHelper helper = new AnnouncementUIHelper();
        if (singleInstance != null )
            singleInstance.remove();
        singleInstance = helper;
        helper.doShowDialog(context, cancelAble, messageUrl, confirmAction, cancelAction);

        if (uiCreateListener != null)
            uiCreateListener.onCreate(helper);


        return helper;
    }

    /**
     * Stores the actions and settings in fields first, because the Runnable in initBaseView reads
     * them later on the main thread.
     */
    void doShowDialog(Context context, boolean cancelAble, String messageUrl,
                      View.OnClickListener confirmAction, View.OnClickListener cancelAction) {
        this.confirmAction = confirmAction;
        this.cancelAction = cancelAction;
            this.cancelAble = cancelAble;
            this.messageUrl = messageUrl;
            initBaseView(context);
    }

    /**
     * Window and view work must run on the main thread, so the whole build is posted there. Any
     * failure in loadUrl is caught and printed, so the dialog still shows with its buttons.
     */
    void initBaseView(final Context context) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                initDialog(context);
                try {
                    webview.loadUrl(messageUrl);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Confirm gets the caller's action as is and does not close the dialog itself.
                // Cancel is wrapped so that, after the caller's action, the overlay is removed and
                // an analytics event is sent.
                btnConfirm.setOnClickListener(confirmAction);
                // With a null cancel action, the cancel button still appears when cancelAble is
                // true, but it has no listener.
                if (cancelAction != null) {
                    btnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            cancelAction.onClick(v);
                            remove();

                            JMData.onEvent("package_update_click_no_update", null);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void remove() {
        // Removes the view only while it is attached. Detaching triggers the dismiss callback
        // registered in initDialog.
        if (mView != null && mView.getParent() != null) {
            try {
                wmManager.removeView(mView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (webview != null) {
            webview.destroy();
            webview = null;
        }
        singleInstance = null;
        isShow = false;
    }

    /**
     * 用于设置屏幕取消时属性，控制无法关闭对话框功能
     */
    @Override
    public void setCancelAble(boolean cancelAble) {
        this.cancelAble = cancelAble;
        // Acts only after the buttons are already in their row. Both buttons are taken out, cancel
        // only if it shares confirm's parent, and then re-added by initBtn under the new flag.
        // Before the dialog is built, only the field changes.
        if (btnConfirm != null && btnConfirm.getParent() != null) {
            LinearLayout parent = (LinearLayout) btnConfirm.getParent();
            if (btnCancel != null && btnCancel.getParent() == btnConfirm.getParent()) {
                parent.removeView(btnCancel);
            }
            parent.removeView(btnConfirm);
            initBtn(parent);
        }
    }

    private void initBtn(LinearLayout layout) {
        LinearLayout.LayoutParams params;

        // Non-cancelable: confirm alone, full width with 50 px side margins. Cancelable: two
        // zero-width buttons with weight 1 each share the row equally, cancel first, each with 30
        // px side margins.
        if (!cancelAble) {
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(50, 0, 50, 0);
        } else {
            params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;

            params1.weight = 1;
            params1.setMargins(30, 0, 30, 0);

            layout.addView(btnCancel, params1);

            params.setMargins(30, 0, 30, 0);
        }

        // Confirm is always added last, so in the two-button layout it is the right-hand button.
        layout.addView(btnConfirm, params);
    }


    private void initDialog(Context context) {
        LogUtil.d(TAG, "ApkUpdateUIHelper initDialog");
        wmManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // 设置window type
        wmParams = new WindowManager.LayoutParams();
        // An Activity context uses an application window. Any other context falls back to a system
        // overlay type.
        if ((context instanceof Activity)) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // 设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888;

        // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // 设置悬浮窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // 设置悬浮窗口对齐方式
        wmParams.gravity = Gravity.START | Gravity.TOP;

        // Converts the WebView size from dp to pixels. For example, at density 2.0, 304x182 dp
        // becomes 608x364 px. pm is a 10 dp margin used around the WebView's frame.
        float progressW = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 304,
                context.getResources().getDisplayMetrics());
        float progressH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 182,
                context.getResources().getDisplayMetrics());
        int pm = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());

        // A RelativeLayout root lets the card be centered and the progress strip be pinned to the
        // bottom independently.
        mView=new RelativeLayout(context);
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if(dismissListener!=null){
                    dismissListener.onDismiss();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setBackgroundResource(ResourceUtil.getIdByReflection(context, "drawable", "mobile_background_shape_white"));
        // These paddings, like those on layout2 and the button margins, are raw pixels, not dp.
        layout.setPadding(20, 20, 20, 20);

        ((RelativeLayout)mView).addView(layout, params);

        LinearLayout layout2 = new LinearLayout(context);
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        p2.setMargins(pm, pm, pm, pm);
        layout.addView(layout2, p2);

        layout2.setPadding(10, 10, 10, 10);

        if (webview != null) {
            webview.destroy();
        }
        webview = new WebView(context);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int) progressW, (int) progressH);
        layout2.setBackgroundResource(ResourceUtil.getIdByReflection(context, "drawable", "mobile_web_notice"));
        layout2.addView(webview, params2);
        // Returning the superclass result keeps the default handling, so link navigation stays
        // inside this WebView.
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        LinearLayout subL = new LinearLayout(context);
        subL.setOrientation(LinearLayout.HORIZONTAL);

        layout.addView(subL, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // 左按钮
        btnCancel = new Button(context);

        btnCancel.setText(ResourceUtil.getResourceString(
                context, "mobile_apkupdate_cancel"));
        btnCancel.setTextColor(Color.parseColor("#ffa800"));
        btnCancel.setTextSize(20);

        btnCancel.setBackgroundResource(ResourceUtil.getIdByReflection(
                context, "drawable", "mobile_btn_quit_cancel"));

        // 确认
        btnConfirm = new Button(context);
        btnConfirm.setText(ResourceUtil.getResourceString(
                context, "mobile_apkupdate_confirm"));
        btnConfirm.setTextColor(Color.WHITE);
        btnConfirm.setTextSize(20);

        btnConfirm.setBackgroundResource(ResourceUtil.getIdByReflection(
                        context, "drawable", "mobile_btn_notice_confirm"));

        // Buttons are placed according to cancelAble as it stands when the dialog is built.
        initBtn(subL);

        // The tree is fully assembled before being added to the window; isShow is set only after
        // addView returns.
        wmManager.addView(mView, wmParams);
        isShow = true;
    }

    @Override
    public void initProgressView(Context context) {
        if (progressContentParam != null)
            return;
        doInitProgressView(context);
    }

    /**
     * Requires an Activity context, because the inflater is obtained from it. The initial tips
     * text is taken from the inflated TextView so that a rebuild can reuse it.
     */
    private void doInitProgressView(Context context) {
        progressContentParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressContentParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        LogUtil.d(TAG, "ApkUpdateUIHelper doInitProgressView");

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        relativeLayout = (RelativeLayout) inflater.inflate(ResourceUtil.getIdByReflection(context, "layout",
                "mobile_apkupdate_float_landscape"), null);

        progressbar = (ProgressBar) relativeLayout.findViewById(ResourceUtil
                .getIdByReflection(context, "id", "mobile_unzip_progress_landscape"));
        myTextView = (TextView) relativeLayout.findViewById(ResourceUtil
                .getIdByReflection(context, "id", "mobile_unzip_below_landscape"));
        progressTips = (String) myTextView.getText();

        // The container is made transparent, and the bar and text get black backgrounds at alpha
        // 150 out of 255, which makes them semi-transparent over the page.
        relativeLayout.setBackgroundColor(0x00000000);

        progressbar.setPadding(0, 10, 0, 0);
        progressbar.setBackgroundColor(Color.BLACK);
        progressbar.getBackground().setAlpha(150);
        myTextView.setBackgroundColor(Color.BLACK);
        myTextView.getBackground().setAlpha(150);

        // A newly inflated layout has no parent, so it is attached to the dialog here.
        if (relativeLayout.getParent() == null) {
            addProgressView();
        } else {//only display main view
            closeProgressView();
        }
    }

    @Override
    public void setProgress(int progress, String tips) {
        // Does nothing until the progress views have been inflated. The values are stored so
        // resumeView can restore them.
        if (progressbar != null) {
            progressbar.setProgress(progress);
            progressData = progress;
            myTextView.setText(tips);
            progressTips = tips;
        }
    }

    @Override
    public void addProgressView() {//attach the progress view to the bottom of the main view
        // Attaches the strip only when it is not already in the tree. Each attach resets the bar
        // to 0.
        if (relativeLayout != null
                && relativeLayout.getParent() == null) {
            if (relativeLayout.getParent() != mView) {
                ((RelativeLayout) mView)
                        .addView(relativeLayout, progressContentParam);
            }
            progressbar.setProgress(0);
            progressOnView = true;
        }
    }

    @Override
    public void closeProgressView() {
        // Detaches only the progress strip; the dialog itself stays on screen.
        if (relativeLayout != null && relativeLayout.getParent() != null) {
            ((RelativeLayout) mView).removeView(relativeLayout);//only need remove itself from parent
            progressOnView = false;
        }
    }

    // 重绘
    private void resumeView(Context context) {
        // First tries to re-add the same view with the same window parameters. A failed removal is
        // only printed before re-adding. A NullPointerException at any point ends the method with
        // no rebuild; any other exception falls through to a full rebuild.
        try {
            try {
                wmManager.removeView(mView);
            } catch (Throwable e) {
                try {
                    e.printStackTrace();
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                    return;
                }
            }
            wmManager.addView(mView, wmParams);
            return;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // re-adding the existing view failed, so rebuild it
        try {
            // The rebuild replaces the views and re-inflates the progress strip only if it was
            // attached. The bar is restored to its last value and then reset to 0 by
            // addProgressView, while the tips text is kept.
            initBaseView(context);
            if (progressOnView) {
                doInitProgressView(context);
                setProgress(progressData, progressTips);
                addProgressView();
            } else {
                closeProgressView();
            }
        } catch (Throwable e2) {
            e2.printStackTrace();
        }

    }

    /**
     * Intended for an activity resume. It acts only when a tracked dialog exists whose root view
     * is not currently shown.
     */
    public static void onActivityResume(Context context) {
        if (singleInstance != null && !singleInstance.mView.isShown()
                && context != null) {
            singleInstance.resumeView(context);
        }
    }

    //return null if the view has not been created
    @Override
    public Context getViewContext() {
        if (mView != null)
            return mView.getContext();
        return null;
    }

    private OnAnnouncementUIDismissListener mUIDismissListener;

    @Override
    public void setUIDismissListener(OnAnnouncementUIDismissListener dismissListener) {
        // Wraps the external listener so that it fires whenever the root view detaches. Passing
        // null clears the callback.
        mUIDismissListener = dismissListener;
        if (mUIDismissListener != null)
            setDismissListener(new OnDialogDismissListener() {
                @Override
                public void onDismiss() {
                    mUIDismissListener.onDismiss();
                }
            });
        else
            setDismissListener(null);
    }

    /**
     * Set true once the overlay is added in initDialog and false in remove(); a detach by any
     * other route does not change it.
     */
    private boolean isShow;
    @Override
    public boolean isShow() {
        return isShow;
    }
}
