/*
 * Builds, shows and lays out the V2 announcement overlay from an AnnouncementInfoV2, then fills it
 * with either a web page or an image-and-text body chosen by the info's display method. showDialog
 * keeps at most one instance in the shared singleInstance and removes the previous one first.
 * initBaseView binds the title, buttons and click handlers, adds the root to the window manager,
 * and inflates the content stub. For layouts whose content container is tagged "woju", it first
 * posts a pass that resizes the container and places the buttons and stub as fractions of the
 * measured height. cancelAble controls the close button's visibility through initBtn, and isShow
 * is true from the end of initBaseView until remove.
 */
package com.valderia.ui.chn;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valderia.announcement.event_bus.OnAnnouncementUICreateListener;
import com.valderia.announcement.event_bus.OnAnnouncementUIDismissListener;
import com.valderia.announcement.inner.AnnouncementInfoV2;
import com.valderia.announcement.inner.AnnouncementUI;
import com.valderia.announcement.inner.BaseAnnouncementUI;
import com.valderia.announcement.view.MyScrollBar;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.ResourceUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ViewUtils;
import com.valderia.core.utils.view.UrlImageView;
import com.valderia.ui.R;
import com.branelin.core.BranelinSDKCore;
import com.branelin.sdk.customer.BranelinSDKCustomerManager;

import java.util.HashMap;

import branelin.androidx.core.content.ContextCompat;
import branelin.androidx.core.widget.NestedScrollView;

/**
 * Reads the fields inherited from BaseAnnouncementUI (infoV2, confirmAction, cancelAction,
 * wmManager, wmParams, mView, singleInstance); initBaseView dereferences infoV2 without a null
 * check, so it must be set before that runs.
 */
public class AnnouncementUIHelperV2 extends BaseAnnouncementUI implements AnnouncementUI {

    private static final String TAG = "ApkUpdateUIHelperV2";

    private ImageView btnClose;
    /**
     * Whether the close button is visible. It is seeded from infoV2 in initBaseView and
     * overwritten by setCancelAble, and initBtn applies it in both cases.
     */
    private boolean cancelAble;
    private boolean isShow;

    /**
     * The old singleInstance is removed before the new one is recorded, so two V2 announcements
     * never stay up together. createListener is told only after doShowDialog returns.
     */
    public static AnnouncementUIHelperV2 showDialog(Context context, AnnouncementInfoV2 info,
            View.OnClickListener confirm, View.OnClickListener cancel,
            OnAnnouncementUICreateListener createListener) {
        AnnouncementUIHelperV2 dialog = new AnnouncementUIHelperV2();
        if (singleInstance != null) {
            singleInstance.remove();
        }
        singleInstance = dialog;
        dialog.doShowDialog(context, info, confirm, cancel);
        if (createListener != null) {
            createListener.onCreate(dialog);
        }
        return dialog;
    }

    /**
     * Private, so showDialog is the only way to get an instance, and the singleInstance
     * replacement can't be bypassed.
     */
    private AnnouncementUIHelperV2() {
    }

    @Override
    public View getDialogLayoutId(Context context) {
        if(!AppUtils.isCNGame(AppUtils.getApp())){
            if("chenzong_leisure".equals(BranelinSDKCore.getInstance().getGameId(AppUtils.getApp()))){
                return ResourceUtil.getResourceView(context,"ui_core_woju_oversea_announcement_view",null);
            }else if("chenzong_leisureglobal".equals(BranelinSDKCore.getInstance().getGameId(AppUtils.getApp()))){
                return ResourceUtil.getResourceView(context,"ui_core_woju_oversea_oumei_announcement_view",null);
            }else{
                return ResourceUtil.getResourceView(context,"ui_core_woju_oversea_announcement_view",null);
            }
        }

        return ResourceUtil.getResourceView(
                context, "update_mobile_apkupdate_dialog_view", null);
    }

    @Override
    public void initBaseView(Context context, View root) {
        LogUtil.d(TAG, "initBaseView---thread:" + Thread.currentThread().getName());
        btnClose = root.findViewById(
                ResourceUtil.getResourceViewID(context, "btn_close"));
        Button btnUpdateNow = root.findViewById(
                ResourceUtil.getResourceViewID(context, "btn_update_now"));
        // Read here but only applied by initBtn below, before the root is added to the window.
        cancelAble = infoV2.getCancelable();
        TextView tvTitle = root.findViewById(
                ResourceUtil.getResourceViewID(context, "tv_title"));
        // An empty title leaves the layout's default text in place, and layouts without tv_title
        // are tolerated.
        if (tvTitle != null && !TextUtils.isEmpty(infoV2.getTitle())) {
            tvTitle.setText(infoV2.getTitle());
        }
        ImageView imgContactService = root.findViewById(
                ResourceUtil.getResourceViewID(context, "img_contact_service"));
        // Only some layouts have a contact button; without one there is nothing to bind, and it is
        // skipped in the margin pass too.
        if(imgContactService != null){
            imgContactService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BranelinSDKCustomerManager.launchCustomer(context);
                }
            });
        }
        String btnUpdateText = infoV2.getBtnTitle();
        // As with the title, an empty button text keeps the layout's own label.
        if(!TextUtils.isEmpty(btnUpdateText)) {
            ((Button) btnUpdateNow).setText(btnUpdateText);
        }

        // For "NORMAL" announcements the main button behaves like close: it runs cancelAction,
        // removes the overlay and logs a confirm event. Every other type passes the click straight
        // to confirmAction and leaves the overlay up. getType() must be non-null here.
        if(infoV2.getType().equals("NORMAL")){
            btnUpdateNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cancelAction != null) {
                        cancelAction.onClick(view);
                    }
                    remove();
                    JMData.onEvent("notice_click_confirm",null);
                }
            });
        }else{
            btnUpdateNow.setOnClickListener(confirmAction);
        }

        // Without a cancelAction the close button gets no listener at all. The logged event also
        // reads getUpdateInfo().getMethod(), so getUpdateInfo() must be non-null when close is
        // tapped.
        if(cancelAction != null){
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelAction.onClick(view);
                    remove();
                    JMData.onEvent("notice_click_close",new HashMap<String, String>() {
                        {
                            put("type", AnnouncementUIHelperV2.this.infoV2.getType());
                            put("method", AnnouncementUIHelperV2.this.infoV2.getUpdateInfo().getMethod());
                        }
                    });
                }
            });
        }

        // Applied before addView so the close button's visibility is already right on the first
        // frame.
        initBtn();
        wmManager.addView(root, wmParams);

        BranelinSDKCore.getInstance().getGameId(context);
        ViewGroup viewGroupContent = root.findViewById(
                ResourceUtil.getResourceViewID(context, "layout_content"));
        // The work is posted so that getHeight() returns measured sizes after the first layout
        // pass; immediately after addView both heights would still be 0.
        if (viewGroupContent != null && "woju".equals(viewGroupContent.getTag())) {
            viewGroupContent.post(new Runnable() {
                @Override
                public void run() {
                    // The overlay root's height caps the content. A taller container is shrunk to
                    // that height and its width is derived from it, e.g. maxHeight 1884 with the
                    // non-CN ratio 1.88419 gives 1884 / 1.88419 ≈ 999.9, truncated to 999.
                    int maxHeight = mView.getHeight();
                    int childHeight = viewGroupContent.getHeight();
                    ConstraintLayout.LayoutParams lp;
                    if (childHeight > maxHeight) {
                        double houToQian = 1.88419;
                        if(AppUtils.isCNGame(AppUtils.getApp())){
                            houToQian = 1.886;
                        }
                        int weight = (int) ((maxHeight * 1d) / houToQian);
                        lp = (ConstraintLayout.LayoutParams) viewGroupContent.getLayoutParams();
                        lp.height = maxHeight;
                        lp.width = weight;
                        viewGroupContent.setLayoutParams(lp);
                    } else {
                        // When the content fits, the margins below scale to the content's own
                        // height instead of the root's.
                        maxHeight = childHeight;
                    }
                    // The button margins are fractions of that height. For a height of 1000 the
                    // non-CN close margin is 161 and the contact margin 202; the CN close margin
                    // is 190 minus the pixel size of 25dp.
                    if (AppUtils.isCNGame(AppUtils.getApp())) {
                        int closeTopMargin = (int) (maxHeight * 0.1909 - ViewUtils.dip2px(context, 25));
                        lp = (ConstraintLayout.LayoutParams) btnClose.getLayoutParams();
                        lp.topMargin = closeTopMargin;
                        btnClose.setLayoutParams(lp);
                        if (imgContactService != null) {
                            lp = (ConstraintLayout.LayoutParams) imgContactService.getLayoutParams();
                            lp.topMargin = (int) (maxHeight * 1d * 0.1963);
                            imgContactService.setLayoutParams(lp);
                        }

                    } else {
                        int closeTopMargin = (int) (maxHeight * 0.1619);
                        lp = (ConstraintLayout.LayoutParams) btnClose.getLayoutParams();
                        lp.topMargin = closeTopMargin;
                        btnClose.setLayoutParams(lp);

                        if (imgContactService != null) {
                            lp = (ConstraintLayout.LayoutParams) imgContactService.getLayoutParams();
                            lp.topMargin = (int) (maxHeight * 0.2028);
                            imgContactService.setLayoutParams(lp);
                        }

                    }
                    // Top margin of the stub for a height of 1000: CN gives 234 plus 10dp in
                    // pixels, non-CN replaces that with 264.
                    ViewStub viewStub = root.findViewById(ResourceUtil.getResourceViewID(context, "stub_container"));
                    if (viewStub != null) {
                        lp = (ConstraintLayout.LayoutParams) viewStub.getLayoutParams();
                        lp.topMargin = (int) (maxHeight * 0.2344 + ViewUtils.dip2px(context, 10));
                        if(!AppUtils.isCNGame(AppUtils.getApp())) {
                            lp.topMargin = (int) (maxHeight * 0.2645);
                        }
                        viewStub.setLayoutParams(lp);
                    }

                    // The stub is inflated only after its margin is set, and exactly one of the
                    // two branches inflates it, because a ViewStub can be inflated only once.
                    checkDisplayMethod(root);
                }
            });
        } else {
            checkDisplayMethod(root);
        }
        // Set and logged at once, even though in the posted branch the content may not be inflated
        // yet.
        isShow = true;
        JMData.onEvent("notice_show",new HashMap<String, String>() {
            {
                put("module", AnnouncementUIHelperV2.this.infoV2.getDisplayModule());
                put("type", AnnouncementUIHelperV2.this.infoV2.getType());
                put("method", AnnouncementUIHelperV2.this.infoV2.getDisplayMethod());
            }
        });
    }

    /**
     * WEBVIEW and IMGTEXT each swap in their own stub layout. Any other method inflates whatever
     * layout the stub already had, and initDisplaySubView then does nothing. The stub must exist
     * and the display method must be non-null, since neither is checked.
     */
    private void checkDisplayMethod(View mRootView) {
        ViewStub viewStub = mRootView.findViewById(ResourceUtil.getResourceViewID(mRootView.getContext(), "stub_container"));
        String method = infoV2.getDisplayMethod();
        if (method.equals("WEBVIEW")) {
            viewStub.setLayoutResource(R.layout.mobile_apkupdate_dialog_webview_stub);
        } else if (method.equals("IMGTEXT")) {
            viewStub.setLayoutResource(R.layout.mobile_apkupdate_dialog_image_text_stub);
        }
        viewStub.inflate();
        initDisplaySubView(mRootView, method);

    }


    /**
     * Looks up views inside the layout that the stub just inflated, so it must run after
     * checkDisplayMethod's inflate().
     */
    private void initDisplaySubView(View mRootView, String method) {
        if (method.equals("WEBVIEW")) {
            WebView webView = mRootView.findViewById(R.id.web_view);
            // A WebViewClient with no overrides makes links load inside this WebView instead of
            // being handed to another app.
            webView.setWebViewClient(new WebViewClient() {

            });
            webView.loadUrl(infoV2.getWebUrl());
        } else if (method.equals("IMGTEXT")) {
            TextView tvContent = mRootView.findViewById(R.id.tv_content);
            // The content carries line breaks as a literal backslash followed by n; this turns
            // them into real newlines.
            tvContent.setText(infoV2.getContent().replace("\\n", "\n"));

            MyScrollBar scrollBar = mRootView.findViewById(R.id.scroll_bar_track_bg);
            // CN games keep this default thumb. Non-CN games switch to the overseas thumb for the
            // first game id checked, and otherwise only when the default lookup returned 0.
            int scroll_id = ResourceUtil.getResourceDrawable(mRootView.getContext(), "update_mobile_scroll_bar_thumb");
            if(!AppUtils.isCNGame(AppUtils.getApp())){
                String gameCode=BranelinSDKCore.getInstance().getGameId(AppUtils.getApp());
                if("chenzong_leisure".equals(gameCode)){
                    scroll_id = ResourceUtil.getResourceDrawable(mRootView.getContext(),"ui_core_woju_oversea_annocument_thumb");
                }
                if(scroll_id == 0){
                    scroll_id = ResourceUtil.getResourceDrawable(mRootView.getContext(),"ui_core_woju_oversea_annocument_thumb");
                }
            }
            scrollBar.setThumbDrawable(mRootView.getContext().getDrawable(scroll_id));
            scrollBar.setTrackDrawable(ContextCompat.getDrawable(mRootView.getContext(), R.color.scroll_bar_track_bg));
            // The custom scroll bar follows the NestedScrollView that wraps the text and image.
            scrollBar.attachScrollView((NestedScrollView) mRootView.findViewById(R.id.ns_content_container));

            UrlImageView ivContent = mRootView.findViewById(R.id.iv_content);
            // A blank image URL hides the image with GONE, so it takes no space in the scrolling
            // content.
            if (StringUtil.isBlank(infoV2.getImageUrl())) {
                ivContent.setVisibility(View.GONE);
            } else {
                ivContent.setImageURL(infoV2.getImageUrl());
            }
        }
    }

    /**
     * Posted so that the text is measured after layout. The width is the text's bounding width
     * plus 20dp on each side, never less than 134dp. With 20dp = 40px and 134dp = 268px, text
     * 150px wide gives 230, raised to 268; text 300px wide gives 380.
     */
    private void fixTextViewWidth(final Context context, final TextView mTextView) {
        mTextView.post(new Runnable() {
            @Override
            public void run() {
                String textStr = mTextView.getText().toString();
                Rect bounds = new Rect();
                TextPaint textPain = mTextView.getPaint();
                textPain.getTextBounds(textStr, 0, textStr.length(), bounds);
                int textWidth = bounds.width();
                ViewGroup.LayoutParams lp = mTextView.getLayoutParams();
                int minWidth = ViewUtils.dip2px(context, 134);
                int fixedWidth = ViewUtils.dip2px(context, 20) * 2 + textWidth;
                lp.width = fixedWidth >= minWidth ? fixedWidth : minWidth;
                mTextView.setLayoutParams(lp);
                LogUtil.d(TAG, AnnouncementInfoV2.class.getName() + "---getTextViewWidthByText:" + textWidth);
            }
        });
    }


    @Override
    public void setCancelAble(boolean cancelAble) {
        this.cancelAble = cancelAble;
        initBtn();
    }

    @Override
    public void onRemove() {
        btnClose = null;
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the constraint layout does not shift
     * when cancelability changes.
     */
    private void initBtn() {
        if (btnClose != null) {
            btnClose.setVisibility(cancelAble ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void setUIDismissListener(final OnAnnouncementUIDismissListener uiDismissListener) {
        if (uiDismissListener != null) {
            setDismissListener(new OnDialogDismissListener() {
                @Override
                public void onDismiss() {
                    uiDismissListener.onDismiss();
                }
            });
        } else {
            setDismissListener(null);
        }
    }

    @Override
    public boolean isShow() {
        return isShow;
    }

    @Override
    public void remove() {
        WebView webView = mView == null ? null : mView.findViewById(R.id.web_view);
        super.remove();
        if (webView != null) {
            webView.destroy();
        }
        isShow = false;
    }
}
