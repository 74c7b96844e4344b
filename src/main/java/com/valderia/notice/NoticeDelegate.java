/*
 * Shows the queued login notices one at a time, skipping any notice whose display limits are used
 * up. parseServeInfo fills the list from a server JSON payload. showNoticeDialog then walks that
 * list using the shared index `size`. For each notice it loads a per-notice usage record from
 * preferences and rolls over any day, week or 30-day window that has expired. It then either skips
 * the notice or shows it, and the dismiss callback saves the updated record and recurses to the
 * next notice. When the index passes the end of the list, it resets to 0 and the listener's
 * success() is called.
 */
package com.valderia.notice;

import android.content.Context;

import com.valderia.announcement.inner.BaseAnnouncementUI;
import com.valderia.core.ListenerDelegate;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class NoticeDelegate {

    private List<NoticeInfo> noticeInfoList = new ArrayList<>();
    /**
     * Index of the next notice to consider, not a count. Every shown, skipped or failed notice
     * advances it by one, and it goes back to 0 once the list is exhausted.
     */
    private int size;
    private final long ONE_DAY_MILLISECONDS = 24L * 60 * 60 * 1000;
    private final long ONE_WEEK_MILLISECONDS = 7L * 24 * 60 * 60 * 1000;
    /**
     * The "month" window is a fixed 30 days, to match the P30D period key.
     */
    private final long ONE_MONTH_MILLISECONDS = 30L * 24 * 60 * 60 * 1000;

    /**
     * Lazy holder: the singleton is built on the first getInstance call, and JVM class
     * initialisation keeps that thread-safe.
     */
    private static class Instance {
        static NoticeDelegate instance = new NoticeDelegate();
    }

    private NoticeDelegate() {}

    public static NoticeDelegate getInstance() {
        return Instance.instance;
    }

    /**
     * Handles one notice per call. The next call comes either directly, for a skip or an error, or
     * from the dialog's dismiss callback, so the whole queue runs as a chain of calls.
     */
    public void showNoticeDialog(Context context, final ListenerDelegate.NoticeListener noticeListener) {
        LogUtil.i("update", "NoticeDelegate showNoticeDialog size:" + size);
        LogUtil.i("update", "NoticeDelegate showNoticeDialog noticeInfoList size:" + noticeInfoList.size());

        // Also catches an empty list, so success() fires at once when there is nothing to show.
        if (noticeInfoList.size() <= size) {
            size = 0;
            if (noticeListener != null) {
                noticeListener.success();
            }
            return;
        }
        final NoticeInfo noticeInfo = noticeInfoList.get(size);
        String uniqueId = noticeInfo.getUniqueId();
        LogUtil.i("update", "NoticeDelegate showNoticeDialog uniqueId:" + uniqueId);
        // A blank id is skipped and the chain moves on to the next notice.
        if (StringUtil.isBlank(uniqueId)) {
            size++;
            showNoticeDialog(context, noticeListener);
            return;
        }

        try {
            final String PRE_NAME = "login_notice_" + uniqueId;

            final long currentTime = System.currentTimeMillis();
            long p1dTime;
            long p1wTime;
            long p30dTime;

            int day = noticeInfo.getDisplayRules().getDay_count();
            int week = noticeInfo.getDisplayRules().getWeek_count();
            int month = noticeInfo.getDisplayRules().getMonth_count();

            final JSONObject jsonRoot;
            final JSONObject jsonP1D;
            final JSONObject jsonP1W;
            final JSONObject jsonP30D;
            int p1dCount;
            int p1wCount;
            int p30dCount;

            // The stored record looks like {"P1D":{"time":t,"count":n},"P1W":{...},"P30D":{...}}.
            // Each time is when that window started, and each count is the number of the next
            // showing.
            String periodStr = PreferencesUtil.getString(context, PRE_NAME);
            LogUtil.i("update", "NoticeDelegate showNoticeDialog recordPeriod:" + periodStr);
            if (!StringUtil.isBlank(periodStr)) {
                jsonRoot = new JSONObject(periodStr);
                jsonP1D = jsonRoot.getJSONObject("P1D");
                p1dTime = jsonP1D.getLong("time");
                p1dCount = jsonP1D.getInt("count");

                jsonP1W = jsonRoot.getJSONObject("P1W");
                p1wTime = jsonP1W.getLong("time");
                p1wCount = jsonP1W.getInt("count");

                jsonP30D = jsonRoot.getJSONObject("P30D");
                p30dTime = jsonP30D.getLong("time");
                p30dCount = jsonP30D.getInt("count");
            } else {
                jsonRoot = new JSONObject();
                jsonP1D = new JSONObject();
                p1dTime = currentTime;
                p1dCount = 1;
                jsonP1W = new JSONObject();
                p1wTime = currentTime;
                p1wCount = 1;
                jsonP30D = new JSONObject();
                p30dTime = currentTime;
                p30dCount = 1;
            }

            // Example: with p1dTime 25 hours ago, the gap exceeds 24h, so the day window restarts
            // now with count 1.
            if ((currentTime - p1dTime) > ONE_DAY_MILLISECONDS) {
                LogUtil.i("update", "NoticeDelegate showNoticeDialog reset p1dTime");
                p1dTime = currentTime;
                p1dCount = 1;
            }
            if ((currentTime - p1wTime) > ONE_WEEK_MILLISECONDS) {
                LogUtil.i("update", "NoticeDelegate showNoticeDialog reset p1wTime");
                p1wTime = currentTime;
                p1wCount = 1;
            }
            if ((currentTime - p30dTime) > ONE_MONTH_MILLISECONDS) {
                LogUtil.i("update", "NoticeDelegate showNoticeDialog reset p30dTime");
                p30dTime = currentTime;
                p30dCount = 1;
            }


            // Example: day limit 2. Stored count 1 shows, then 2 shows, then 3 > 2 skips. A period
            // missing from displayRules has limit 0, so 1 > 0 always skips that notice.
            if (p1dCount > day || p1wCount>week || p30dCount>month) {
                size++;
                showNoticeDialog(context, noticeListener);
                return;
            }

            // Copies into effectively-final locals so the anonymous listener can capture the
            // window values chosen above.
            final int finalP1dCount = p1dCount;
            final int finalP1wCount = p1wCount;
            final int finalP30dCount = p30dCount;
            final long finalP1wTime1 = p1wTime;
            final long finalP1dTime1 = p1dTime;
            final long finalP30dTime1 = p30dTime;

            NoticeUIHelper.showDialog(context, noticeInfo, new BaseAnnouncementUI.OnDialogDismissListener() {
                @Override
                public void onDismiss() {
                    try {
                        jsonP1D.put("time", finalP1dTime1);
                        // Stores count+1, the number the next showing will have. The window start
                        // time is kept unless it was reset above.
                        jsonP1D.put("count", finalP1dCount + 1);

                        jsonP1W.put("time", finalP1wTime1);
                        jsonP1W.put("count", finalP1wCount + 1);

                        jsonP30D.put("time", finalP30dTime1);
                        jsonP30D.put("count", finalP30dCount + 1);

                        jsonRoot.put("P1D", jsonP1D);
                        jsonRoot.put("P1W", jsonP1W);
                        jsonRoot.put("P30D", jsonP30D);
                        PreferencesUtil.putString(context, PRE_NAME, jsonRoot.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil.i("update", "NoticeDelegate showNoticeDialog jsonRoot:" + jsonRoot);
                    // Advances only after the record is saved, so the next notice is handled after
                    // this one's dialog is dismissed.
                    size++;
                    showNoticeDialog(context, noticeListener);
                }
            });
        } catch (JSONException e) {
            LogUtil.e("update", "NoticeDelegate showNoticeDialog JSONException:" + e);
            e.printStackTrace();
            size++;
            showNoticeDialog(context, noticeListener);
        }
    }

    /**
     * Replaces the list only when "login_notices" is a JSON array. Invalid JSON or a missing key
     * leaves the previous list unchanged.
     */
    public void parseServeInfo(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONArray noticeInfos = jsonObject.optJSONArray("login_notices");
            if (noticeInfos != null) {
                noticeInfoList = NoticeInfo.parse(noticeInfos);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (NoticeInfo noticeInfo : noticeInfoList) {
            LogUtil.i("update", "noticeInfo:" + noticeInfo);
        }
    }
}
