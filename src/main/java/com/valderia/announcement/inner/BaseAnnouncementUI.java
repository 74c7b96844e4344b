/*
 * Base for full-screen announcement dialogs shown through WindowManager, with an optional progress
 * bar overlaid at the bottom. doShowDialog stores the click handlers and the announcement, then
 * initDialog builds the window parameters and gets the root view from the subclass, and
 * initBaseView lets the subclass fill it. A shared static singleInstance lets onActivityResume
 * reattach the view once it is no longer shown. When reattaching fails, resumeView rebuilds the
 * dialog and the progress bar from the saved progress state. remove detaches the view and clears
 * the static instance.
 */
package com.valderia.announcement.inner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ResourceUtil;

abstract public class BaseAnnouncementUI {
    private static final String TAG = "BaseApkUpdateUI" ;
    /**
     * Root view returned by getDialogLayoutId. The progress methods cast it to RelativeLayout, so
     * a subclass that uses the progress bar must return one.
     */
    public View mView = null;
    protected WindowManager wmManager = null;
    protected WindowManager.LayoutParams wmParams = null;
    private View keyListenerView = null;

    protected View.OnClickListener confirmAction = null;
    protected View.OnClickListener cancelAction = null;
    protected AnnouncementInfoV2 infoV2 = null;

    /**
     * Static, so only one dialog at a time is tracked for onActivityResume; remove resets it to
     * null.
     */
    protected static BaseAnnouncementUI singleInstance = null;

    //------------------------------------下载进度条相关
    protected RelativeLayout progressContainer = null;
    private ProgressBar progressbar = null;
    private RelativeLayout.LayoutParams progressContentParam = null;

    private TextView myTextView = null;
    /**
     * These three mirror the progress state so resumeView can recreate the bar after the window is
     * rebuilt.
     */
    private boolean progressOnView = false;
    private String progressTips = "" ;
    private int progressData = 0 ;
    //------------------------------------ 结束


    /*
    *  activity恢复显示时调用，用于更新ui显示
    */
    public static void onActivityResume(Context context) {
        // Does nothing when no instance is registered, when its view was removed, or when the view
        // is still shown.
        if (singleInstance != null && singleInstance.mView != null) {
            if (!singleInstance.mView.isShown() && context != null) {
                singleInstance.resumeView(context);
            }
        }
    }

    /**
     * 显示窗口
     * @param context
     * @param infoV2
     * @param confirmAction 确认按钮点击事件
     * @param cancelAction  取消按钮点击事件
     */
    public void doShowDialog(Context context, AnnouncementInfoV2 infoV2, View.OnClickListener confirmAction, View.OnClickListener cancelAction) {
        // Fields are set before initDialog and initBaseView so the subclass can read infoV2 and
        // both actions while building its content. This method only builds the view; within this
        // class, addView is called solely from resumeView.
        this.confirmAction = confirmAction;
        this.cancelAction = cancelAction;
        this.infoV2 = infoV2;
        initDialog(context);
        initBaseView(context, mView);
    }

    /**
     *  弹窗窗口设置
     * @param context
     */
    public void initDialog(Context context) {
        wmManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();

        // 如果在activity中，直接挂载到activity上
        if (context instanceof Activity) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            //如果不在Activity中，则挂到对应的application上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // MATCH_PARENT in both directions makes the dialog cover the whole screen.
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.gravity = Gravity.START | Gravity.TOP;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and later, lets the window extend into the display cutout along the short
            // edges.
            wmParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // Called on every initDialog, so a rebuild in resumeView replaces mView with a new root
        // view.
        mView = getDialogLayoutId(context);

        if (context instanceof Activity) {
            View rootView = ((Activity) context).getWindow().getDecorView();

            // Runs only for an Activity context. It also sets system UI flags so the layout
            // extends under the status bar while its insets stay stable.
            if (rootView != null) {
                rootView.setFocusable(true);
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();//获取焦点
                // Replaces any key listener already on the decor view. Returning true for the back
                // key consumes both its down and up events there, while all other keys pass
                // through.
                rootView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        //监听拦截back键
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                });

                keyListenerView = rootView;

                // 设置沉浸模式
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    /**
     * 初始化更新进度条VIEW
     * @param context
     */
    public void initProgressView(Context context) {
        doInitProgressView(context);
    }

    /**
     * Requires an Activity context, because the layout inflater comes from a cast to Activity.
     * Layout and view ids are looked up by name through ResourceUtil.
     */
    private void doInitProgressView(Context context) {
        progressContentParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressContentParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        LogUtil.d(TAG, "ApkUpdateUIHelper doInitProgressView");
        progressContainer = (RelativeLayout) ((Activity)context).getLayoutInflater().inflate(ResourceUtil.getIdByReflection(context, "layout", "mobile_apkupdate_float_landscape"), null);
        progressbar = (ProgressBar) progressContainer.findViewById(ResourceUtil.getIdByReflection(context, "id", "mobile_unzip_progress_landscape"));
        myTextView = (TextView) progressContainer.findViewById(ResourceUtil.getIdByReflection(context, "id", "mobile_unzip_below_landscape"));
        // Saves the layout's initial text as the current tips value.
        progressTips = (String) myTextView.getText();
        progressContainer.setBackgroundColor(Color.TRANSPARENT);
        progressbar.setPadding(0, 10, 0, 0);

        progressbar.setBackgroundColor(Color.BLACK);
        // An alpha of 150 out of 255 makes the black background partly see-through.
        progressbar.getBackground().setAlpha(150);

        myTextView.setBackgroundColor(Color.BLACK);
        myTextView.getBackground().setAlpha(150);

        // A view just inflated with a null root has no parent, so within this method the add
        // branch is the one taken.
        if (progressContainer.getParent() == null) {
            addProgressView();
        } else {
            closeProgressView();
        }
    }

    public void addProgressView() {
        // Attaches only once, so a second call while the bar is attached does nothing and does not
        // reset the progress.
        if (progressContainer != null && progressContainer.getParent() == null) {
            if (progressContainer.getParent() != mView) {
                ((RelativeLayout)mView).addView(progressContainer, progressContentParam);
            }
            // Each fresh attach starts the bar at zero.
            progressbar.setProgress(0);
            progressOnView = true;
        }
    }

    public void closeProgressView() {
        if (progressContainer != null && progressContainer.getParent() != null) {
            if (mView != null) {
                ((RelativeLayout)mView).removeView(progressContainer);
            }
            progressOnView = false;
        }
    }

    /**
     * Does nothing until doInitProgressView has run; in that case neither the bar nor the saved
     * values change.
     */
    public void setProgress(int progress, String tips) {
        if (progressbar != null) {
            progressbar.setProgress(progress);
            progressData = progress;
            myTextView.setText(tips);
            progressTips = tips;
        }
    }

    /**
     * 恢复显示
     *
     * @param context
     */
    private void resumeView(Context context) {
        try {
            // Removing first avoids adding a view that is still attached. A failure here, such as
            // the view not being attached, is only logged.
            wmManager.removeView(mView);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        try {
            wmManager.addView(mView, wmParams);
        } catch (NullPointerException e) {
            // A NullPointerException, for example when wmManager was never set, is only logged,
            // and no rebuild is attempted.
            e.printStackTrace();
        } catch (Exception exception) {
            // Any other failure falls through to rebuilding the window and its content below.
            exception.printStackTrace();
            // 重新挂载失败时重建窗口
            try {
                initDialog(context);
                initBaseView(context, mView);
                // Example: with progress at 42, doInitProgressView attaches a new bar at 0 and
                // setProgress sets it to 42. The following addProgressView then returns early
                // because the bar already has a parent.
                if (progressOnView) {
                    doInitProgressView(context);
                    setProgress(progressData, progressTips);
                    this.addProgressView();
                } else {
                    closeProgressView();
                }
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /*
     *  移除View
     */
    public void remove() {
        // onRemove runs before detaching so the subclass can clean up while the view is still in
        // the window. mView is cleared only if removeView succeeds.
        if (mView != null && mView .getParent() != null) {
            try {
                onRemove();
                wmManager.removeView(mView);
                mView = null;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.i("update", TAG + " remove Exception:" + e);
            }
        }
        if (keyListenerView != null) {
            keyListenerView.setOnKeyListener(null);
            keyListenerView = null;
        }
        // Cleared even when mView was never attached, so onActivityResume stops acting on this
        // instance.
        singleInstance = null;
    }

    /**
     * Returns null after a successful remove, since mView is then null.
     */
    public Context getViewContext() {
        if (mView != null)
            return mView.getContext();
        return null;
    }


    /**
     * Stored for callers; no method in this class invokes it.
     */
    public OnDialogDismissListener dismissListener;

    public void setDismissListener(OnDialogDismissListener listener) {
        dismissListener = listener;
    }

    public interface OnDialogDismissListener {
        void onDismiss();
    }

    //--------------------------------------------------------------

    //根据不同界面设计，重写对应回调函数

    //创建弹窗内容布局，需要继承类实现(必须)
    public abstract View getDialogLayoutId(Context context);

    //初始化弹窗内容布局，需要继承类实现(必须)
    public abstract void initBaseView(Context context, View view);

    //remove的时候调用，内部做一些销毁操作
    public abstract void onRemove();

    //是否可以点击布局外取消挂载视图
    public abstract void setCancelAble(boolean cancelAble);
}
