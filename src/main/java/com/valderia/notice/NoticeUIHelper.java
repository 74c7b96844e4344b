/*
 * Builds and shows one notice as a window-manager overlay, using the base announcement UI
 * machinery. showDialog replaces any current instance, stores the notice and dismiss listener,
 * builds the dialog and fills the view. Tapping the image opens the notice's jump link. Tapping
 * the button calls the dismiss listener, removes the overlay and logs analytics events.
 */
package com.valderia.notice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valderia.announcement.inner.BaseAnnouncementUI;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ResourceUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.view.UrlImageView;

@Deprecated
public class NoticeUIHelper extends BaseAnnouncementUI {

    private final String FB_SCHEME = "fb://";
    private final String FB_URL = "https://www.facebook.com/";

    private OnDialogDismissListener listener;
    private NoticeInfo noticeInfo;

    private NoticeUIHelper() {
    }


    /**
     * Order matters: the notice and listener must be set before initBaseView, which reads them and
     * adds the view.
     */
    public static NoticeUIHelper showDialog(Context context, NoticeInfo noticeInfo, OnDialogDismissListener listener) {
        NoticeUIHelper noticeUIHelper = new NoticeUIHelper();
        // Only one announcement overlay exists at a time; the previous one is removed first.
        if (singleInstance != null)
            singleInstance.remove();
        singleInstance = noticeUIHelper;
        noticeUIHelper.noticeInfo = noticeInfo;
        noticeUIHelper.listener = listener;
        noticeUIHelper.initDialog(context);
        noticeUIHelper.initBaseView(context, noticeUIHelper.mView);
        return noticeUIHelper;

    }

    @Override
    public void onRemove() {

    }

    @Override
    public void setCancelAble(boolean cancelAble) {
    }

    @Override
    public View getDialogLayoutId(Context context) {
        // The layout is looked up by the resource name "login_notice", so the host app must
        // provide it.
        return ResourceUtil.getResourceView(context, "login_notice", null);
    }

    @Override
    public void initBaseView(final Context mContext, View root) {
        // On these early returns, nothing is added to the window manager.
        if (root == null || noticeInfo == null)
            return;

        TextView title = root.findViewById(ResourceUtil.getResourceViewID(mContext, "textView"));
        UrlImageView content = root.findViewById(ResourceUtil.getResourceViewID(mContext, "iv_content"));
        Button button = root.findViewById(ResourceUtil.getResourceViewID(mContext, "button"));

        // Without LangInfo the view is still added, but with no text and no click handlers.
        if (noticeInfo.getLangInfo() != null) {
            title.setText(noticeInfo.getLangInfo().getTitle());
            content.setImageURL(noticeInfo.getLangInfo().getImageUrl());
            content.setOnClickListener(v -> {
                String jumpUrl = noticeInfo.getLangInfo().getJumpUrl();
                if (!StringUtil.isBlank(jumpUrl)) {
                    Uri localUri = Uri.parse(jumpUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW,localUri);
                    // NEW_TASK is needed because the context passed in may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (jumpUrl.contains(FB_SCHEME)) {
                        // Fall back to the web page when no app handles the fb:// link
                        try {
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            String[] strs = jumpUrl.split("/");
                            Uri mUri = Uri.parse(FB_URL + strs[strs.length-1]);
                            intent = new Intent(Intent.ACTION_VIEW, mUri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    } else {
                        mContext.startActivity(intent);
                    }
                    JMData.onEvent("click_photo_jump",null);
                }
            });
            button.setText(noticeInfo.getLangInfo().getButtonTitle());
            button.setOnClickListener(v -> {
                // onDismiss runs before remove(), so NoticeDelegate saves the display record and
                // moves to the next notice from inside this click.
                if(listener != null)
                    listener.onDismiss();
                LogUtil.i("update", "button onclick");
                remove();
                JMData.onEvent("click_Got_it",null);
            });
        }
        // Showing happens here, not in showDialog, so the view appears only once it has been
        // filled.
        wmManager.addView(root, wmParams);
        JMData.onEvent("show_announcement", null);
    }
}
