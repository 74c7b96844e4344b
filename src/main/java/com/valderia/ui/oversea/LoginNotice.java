/*
 * Shows the login notices from the online config one dialog at a time, skipping any notice that
 * has used up its per-day, per-week or per-30-day display limit. show loads the "login_notices"
 * array, and NoticeLogic walks the list with the size field as a cursor. Each dismissal or skip
 * advances the cursor and calls NoticeLogic again. When the cursor passes the end it is reset to
 * zero and the caller's listener is told. Display counts live in preferences as a JSON record per
 * notice, and they are written only when a dialog's button is pressed.
 */
package com.valderia.ui.oversea;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.view.UrlImageView;
import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.valderia.ui.info.NoticeInfo;
import com.valderia.ui.inner.BaseViewHolder;
import com.valderia.ui.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notice controller
 */
public class LoginNotice extends BaseViewHolder {
    /**
     * Index of the next notice to consider. It is shared across the recursive NoticeLogic calls
     * and reset to 0 once the list is exhausted, so a later show starts again from the first
     * notice.
     */
    private int size;
    /**
     * Replaced only when the config holds the array, so a missing array leaves the previous list,
     * or the initial empty list, in place.
     */
    private List<NoticeInfo> noticeInfoList = new ArrayList<>();
    /**
     * Holds only the most recently shown dialog, which the button handler dismisses.
     */
    private AlertDialog dialog;

    private final long ONE_DAY_MILLISECONDS = 1000L * 60 * 60 * 24;
    private final long ONE_WEEK_MILLISECONDS = ONE_DAY_MILLISECONDS * 7;
    /**
     * A "month" is a fixed 30 days, matching the P30D window key.
     */
    private final long ONE_MONTH_MILLISECONDS = ONE_DAY_MILLISECONDS * 30;
    private final String FB_SCHEME = "fb://";
    private final String FB_URL = "https://www.facebook.com/";

    public LoginNotice(BaseView baseView) {
        super(baseView);
    }

    public void show(SDKUIDismissListener dimissListener) {
        JSONArray noticeList = OnlineParams.getInstance().getRootJson().optJSONArray("login_notices");
        if (noticeList != null) {
            // optJSONArray returns null when the key is absent, which is why this assignment is
            // guarded.
            this.noticeInfoList = NoticeInfo.parse(noticeList);
        }
        for (NoticeInfo info : noticeInfoList) {
            LogUtil.i("update", "noticeInfo:" + info);
        }
        NoticeLogic(dimissListener);
    }

    private void NoticeLogic(SDKUIDismissListener noticeListener) {
        LogUtil.i("update", "NoticeDelegate NoticeLogic size:" + size);
        LogUtil.i("update", "NoticeDelegate NoticeLogic noticeInfoList size:" + this.noticeInfoList.size());

        // The list is exhausted, or was empty from the start, so the walk ends here and notifies
        // the caller.
        if (this.noticeInfoList.size() <= size) {
            size = 0;
            if (noticeListener != null) {
                noticeListener.onDismiss(null);
            }
        } else {
            final NoticeInfo noticeInfo = noticeInfoList.get(size);
            final String uniqueId = noticeInfo.getUniqueId();
            LogUtil.i("update", "NoticeDelegate NoticeLogic uniqueId:" + uniqueId);
            // A blank id is skipped without showing anything, and the walk moves on to the next
            // notice.
            if (StringUtil.isBlank(uniqueId)) {
                size++;
                NoticeLogic(noticeListener);
                return;
            }
            try {
                // One preferences entry per notice id, holding P1D, P1W and P30D objects, each
                // with a window start "time" in ms and a "count".
                final String PRE_PERIOD = "login_notice_" + uniqueId;
                long currentTimeInterval = System.currentTimeMillis();
                int day_count = noticeInfo.getDisplayRules().getDay_count();
                int week_count = noticeInfo.getDisplayRules().getWeek_count();
                int month_count = noticeInfo.getDisplayRules().getMonth_count();
                JSONObject jsonRoot = new JSONObject();
                JSONObject jsonP1D = new JSONObject();
                JSONObject jsonP1W = new JSONObject();
                JSONObject jsonP30D = new JSONObject();
                String recordPeriod = PreferencesUtil.getString(getActivity(), PRE_PERIOD);
                LogUtil.i("update", "NoticeDelegate NoticeLogic recordPeriod:" + recordPeriod);
                long p1dTime = currentTimeInterval;
                long p1wTime = currentTimeInterval;
                long p30dTime = currentTimeInterval;
                // A count of 1 means showing the notice now would be its first display in that
                // window.
                int p1dCount = 1;
                int p1wCount = 1;
                int p30dCount = 1;
                if (!StringUtil.isBlank(recordPeriod)) {
                    // getJSONObject, getLong and getInt throw JSONException on a missing key or
                    // bad value, which sends control to the catch below and skips this notice.
                    jsonRoot = new JSONObject(recordPeriod);
                    jsonP1D = jsonRoot.getJSONObject("P1D");
                    p1dTime = jsonP1D.getLong("time");
                    p1dCount = jsonP1D.getInt("count");
                    jsonP1W = jsonRoot.getJSONObject("P1W");
                    p1wTime = jsonP1W.getLong("time");
                    p1wCount = jsonP1W.getInt("count");
                    jsonP30D = jsonRoot.getJSONObject("P30D");
                    p30dTime = jsonP30D.getLong("time");
                    p30dCount = jsonP30D.getInt("count");
                }
                // Example: if the day window began 25 hours ago, 90,000,000 ms exceeds 86,400,000
                // ms, so a new window starts now with count 1.
                if (currentTimeInterval - p1dTime > ONE_DAY_MILLISECONDS) {
                    LogUtil.i("update", "NoticeDelegate NoticeLogic reset p1dTime");
                    p1dTime = currentTimeInterval;
                    p1dCount = 1;
                }
                if (currentTimeInterval - p1wTime > ONE_WEEK_MILLISECONDS) {
                    LogUtil.i("update", "NoticeDelegate NoticeLogic reset p1wTime");
                    p1wTime = currentTimeInterval;
                    p1wCount = 1;
                }
                if (currentTimeInterval - p30dTime > ONE_MONTH_MILLISECONDS) {
                    LogUtil.i("update", "NoticeDelegate NoticeLogic reset p30dTime");
                    p30dTime = currentTimeInterval;
                    p30dCount = 1;
                }
                // The limits act as the maximum number of displays per window. With day_count 2,
                // the first and second displays pass with counts 1 and 2, the stored count becomes
                // 3, and the third attempt is skipped. A limit of 0 means the notice is never
                // shown.
                if (p1dCount > day_count || p1wCount > week_count || p30dCount > month_count) {

                    // Skipping advances the cursor and recurses at once, within this same call.
                    size++;
                    NoticeLogic(noticeListener);
                    return;
                }
                // Copies into locals that are never reassigned, so the anonymous listener can
                // capture them.
                long finalP1dTime = p1dTime;
                long finalP1wTime = p1wTime;
                long finalP30dTime = p30dTime;
                int finalP1dCount = p1dCount;
                int finalP1wCount = p1wCount;
                int finalP30dCount = p30dCount;
                JSONObject finalJsonRoot = jsonRoot;
                JSONObject finalJsonP1D = jsonP1D;
                JSONObject finalJsonP1W = jsonP1W;
                JSONObject finalJsonP30D = jsonP30D;
                SDKUIDismissListener dimissListener = new SDKUIDismissListener() {
                    @Override
                    public void onDismiss(String getData) {
                        try {
                            // The window start times are kept as they are, and only the counts
                            // move on, so the stored count is the number the next display will
                            // use.
                            finalJsonP1D.put("time", finalP1dTime);
                            finalJsonP1D.put("count", finalP1dCount + 1);
                            finalJsonP1W.put("time", finalP1wTime);
                            finalJsonP1W.put("count", finalP1wCount + 1);
                            finalJsonP30D.put("time", finalP30dTime);
                            finalJsonP30D.put("count", finalP30dCount + 1);
                            finalJsonRoot.put("P1D",finalJsonP1D);
                            finalJsonRoot.put("P1W",finalJsonP1W);
                            finalJsonRoot.put("P30D",finalJsonP30D);
                            // The display is recorded only when this listener runs, after the
                            // button is pressed, not when the dialog appears.
                            PreferencesUtil.putString(getActivity(), PRE_PERIOD, finalJsonRoot.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogUtil.i("update", "NoticeDelegate NoticeLogic jsonRoot:" + String.valueOf(finalJsonRoot));
                        // Advances only after saving, so the next notice is checked once this one
                        // is recorded.
                        size++;
                        NoticeLogic(noticeListener);
                    }

                };
                showDialog(noticeInfo, dimissListener);
            } catch (JSONException e) {
                LogUtil.e("update", "NoticeDelegate NoticeLogic JSONException:" + e);
                e.printStackTrace();
                // A stored record that cannot be read skips this notice but is left unchanged in
                // preferences.
                size++;
                NoticeLogic(noticeListener);
            }
        }
    }

    private void showDialog(final NoticeInfo noticeInfo, final SDKUIDismissListener listener) {
        View dialogView = View.inflate(getActivity(), R.layout.uicore_login_notice, null);
        TextView tv_title = dialogView.findViewById(R.id.textView);
        UrlImageView iv_content = dialogView.findViewById(R.id.iv_content);
        Button btn = dialogView.findViewById(R.id.button);
        // Without language info, the dialog still appears but has no title, no image and no button
        // text.
        if (noticeInfo.getLangInfo() != null) {
            tv_title.setText(noticeInfo.getLangInfo().getTitle());
            iv_content.setImageURL(noticeInfo.getLangInfo().getImageUrl());
            iv_content.setOnClickListener(v -> {
                String jumpUrl = noticeInfo.getLangInfo().getJumpUrl();
                if (!StringUtil.isBlank(jumpUrl)) {
                    Uri uri = Uri.parse(jumpUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (jumpUrl.contains(FB_SCHEME)) {
                        // fall back to the web page when the Facebook app can't open the link
                        try {
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            String[] strings = jumpUrl.split("/");
                            Uri fbUrl = Uri.parse(FB_URL + strings[strings.length - 1]);
                            intent = new Intent(Intent.ACTION_VIEW, fbUrl);
                            getActivity().startActivity(intent);
                        }
                    } else {
                        getActivity().startActivity(intent);
                    }
                    // Logged only for a non-blank link, and only after startActivity returns
                    // normally.
                    JMData.onEvent("click_photo_jump",null);
                }
            });
            btn.setText(noticeInfo.getLangInfo().getButtonTitle());
        }
        btn.setOnClickListener(v -> {
                // Dismissing before calling the listener matters, because the listener may show
                // the next notice and overwrite the dialog field.
                if (null != dialog) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onDismiss(null);
                }
                LogUtil.i("update", "button onclick");
                JMData.onEvent("click_Got_it",null);
            });
        // The view is inflated with getActivity, but the dialog is attached to baseView's top
        // activity.
        dialog = ViewUtil.addDialog(dialogView, baseView.getTopActivity());
        JMData.onEvent("show_announcement",null);
    }

}
