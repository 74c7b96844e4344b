/*
 * Shows a blocking notice with a live countdown to a configured open time, and tells the caller
 * through the listener when it is done. showUI reads the notice data from the online parameters,
 * fills the layout and computes the milliseconds left until the open time. Only when that is
 * positive does it start a once-a-second main-thread tick, show the view in a dialog, and return
 * without calling the listener. In every other case the listener is dismissed at once: missing
 * data, Android below API 24, an unparsable time, or time already passed. Each tick recomputes the
 * remaining time, and at zero the dialog closes and the listener fires; onDestroyed stops pending
 * ticks.
 */
package com.valderia.ui.oversea;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.view.UrlImageView;
import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.valderia.ui.utils.ViewUtil;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class WoJuGuanfuUI extends BaseGuanfuUI {

    public WoJuGuanfuUI(BaseView baseView) {
        super(baseView);
    }

    public View getLayout() {
        return View.inflate(getActivity(), getLayoutRes(), null);
    }

    /**
     * State shared by showUI, the handler ticks and onDestroyed. mLeftTime is in milliseconds and
     * also gates the second button.
     */
    private TextView mTextLeftTime;
    private long mLeftTime;
    private Handler mHandler;
    private final int COUNTDOWN_TIMER_MSG = 1;
    private final long INTERVAL_IN_MILLIS = 1000;

    @Override
    public void showUI(SDKUIDismissListener listener) {
        OnlineParams.NoticeListData noticeListData = OnlineParams.getInstance().getNoticeListData();

        // With no notice data the caller is released immediately and no view is built.
        if (noticeListData == null) {
            listener.onDismiss(null);
            return;
        }
        View view = getLayout();
        // The touch listener swallows every event so the notice stays modal inside its dialog.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        UrlImageView img_mt_close_srv_bg = view.findViewById(R.id.img_close_service_bg);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_content = view.findViewById(R.id.tv_content);
        mTextLeftTime = view.findViewById(R.id.tv_left_time);
        Button btn_first = view.findViewById(R.id.btn_first);
        Button btn_second = view.findViewById(R.id.btn_second);
        TextView tv_tip = view.findViewById(R.id.tv_tip);
        // 加载背景图片
        img_mt_close_srv_bg.setImageURL(
            noticeListData.getBackground_image_link(),
            R.drawable.ui_core_woju_oversea_openservice_bg,
            false
        );
        // 主题色
        String content = noticeListData.getContent();
        // String.replace is literal here, so each two-character "\n" escape in title and content
        // becomes a real newline.
        tv_content.setText(content.replace("\\n", "\n"));
        tv_title.setText(noticeListData.getTitle().replace("\\n", "\n"));
        try {
            tv_content.setTextColor(Color.parseColor(noticeListData.getThemeColor()));
        } catch (Exception e) {
            // ignore
        }
        // 按钮上文字
        String aboveBtnTxt = noticeListData.getAbove_btn_txt();
        // An empty tip text leaves the layout's own tip in place. An empty button text hides that
        // button entirely.
        if (!TextUtils.isEmpty(aboveBtnTxt)) {
            tv_tip.setText(aboveBtnTxt.replace("\\n", "\n"));
        }
        String btn_txt = noticeListData.getBtn_txt();

        if(TextUtils.isEmpty(btn_txt)) {
            btn_first.setVisibility(View.GONE);
        } else {
            btn_first.setVisibility(View.VISIBLE);
            btn_first.setText(btn_txt);

            String btn_link = noticeListData.getLink();

            // A click listener is attached only for a non-empty link, so a visible button without
            // a link does nothing when tapped.
            if(!TextUtils.isEmpty(btn_link)) {
                btn_first.setOnClickListener(v -> {
                    BranelinSDKEvents.logCustomEvent("click_ipBlockWin_fb", null);

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(btn_link));
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }

        String btn2_txt = noticeListData.getBtn2_txt();
        if(TextUtils.isEmpty(btn2_txt)) {
            btn_second.setVisibility(View.GONE);
        } else {
            btn_second.setVisibility(View.VISIBLE);
            btn_second.setText(btn2_txt);

            String btn2_link = noticeListData.getBtn2_link();

            if(!TextUtils.isEmpty(btn2_link)) {
                btn_second.setOnClickListener(v -> {
                    // Taps open the link only while the countdown is still running, that is, while
                    // mLeftTime is positive.
                    if (mLeftTime > 0) {
                        BranelinSDKEvents.logCustomEvent("click_ipBlockWin_discord", null);
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(noticeListData.getBtn2_link()));
                            getActivity().startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }

        LogUtil.i("GuanfuUI content:" + content);
        String openTime = noticeListData.getOpenTime();
        // android.icu.text.SimpleDateFormat needs API 24, so older devices skip the countdown and
        // fall through to the final dismissal. The "XXX" part of the pattern expects an offset
        // such as +08:00 or Z after the seconds.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            try {
                Date date = format.parse(openTime);
                // The current time is the core's timestamp plus how far elapsedRealtime has moved
                // past the recorded getDeviceBootToNowTime value, so it follows the monotonic
                // clock rather than the device wall clock. For example, timestamp 1,000,000,
                // elapsedRealtime 50,000 and recorded 20,000 give 1,030,000. An open time of
                // 1,090,000 then leaves 60,000 ms.
                long currentLong = Long.parseLong(BranelinSDKCore.getInstance().getTimestamp()) +
                        (SystemClock.elapsedRealtime() - BranelinSDKCore.getInstance().getDeviceBootToNowTime());
                mLeftTime = date.getTime() - currentLong;

                if(mLeftTime > 0) {
                    // The handler runs on the main looper so it may update mTextLeftTime. Each
                    // tick re-derives the remaining time from the clocks instead of subtracting
                    // one second, so late ticks do not make the display drift.
                    mHandler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == COUNTDOWN_TIMER_MSG) {
                                long current =
                                        Long.parseLong(BranelinSDKCore.getInstance().getTimestamp())
                                                + (SystemClock.elapsedRealtime()
                                                - BranelinSDKCore.getInstance().getDeviceBootToNowTime());
                                mLeftTime = date.getTime() - current;
                                if (mLeftTime > 0) {
                                    updateCountdownText();

                                    startCountdown();
                                } else {
                                    // At expiry the dialog is closed if one exists and the caller
                                    // is released. No further tick is queued, which ends the loop.
                                    if(alertDialog != null) {
                                        alertDialog.dismiss();
                                    }

                                    listener.onDismiss(null);

                                    BranelinSDKEvents.logCustomEvent("close_ipBlockWin", null);
                                }
                            }
                        }
                    };

                    // The first text is drawn immediately and the first tick queued before the
                    // dialog appears, so the view never shows an empty timer.
                    updateCountdownText();

                    startCountdown();

                    alertDialog = ViewUtil.addDialog(view, baseView.getTopActivity());

                    BranelinSDKEvents.logCustomEvent("show_ipBlockWin", new HashMap<String, Object>() {{
                        put("region", BranelinSDKCore.getInstance().getRegion());
                    }});

                    // Returning here keeps the listener pending until the countdown ends. Every
                    // path that skips this return dismisses the listener at the end of the method.
                    return;
                }
            } catch (Exception e) {
                // A malformed open time or a non-numeric timestamp lands here and falls through to
                // the immediate dismissal.
                e.printStackTrace();
            }
        }

        listener.onDismiss(null);
    }

    /**
     * Removing any queued tick first keeps at most one pending message, so repeated calls never
     * speed up the countdown.
     */
    private void startCountdown() {
        mHandler.removeMessages(COUNTDOWN_TIMER_MSG);
        mHandler.sendEmptyMessageDelayed(COUNTDOWN_TIMER_MSG, INTERVAL_IN_MILLIS);
    }

    private void updateCountdownText() {
        // Whole days are folded into the hours, so the text is hours:minutes:seconds with no day
        // field. For example, 93,784,000 ms is 1 day, 2 h, 3 min and 4 s, and shows as "26:03:04".
        long days = TimeUnit.MILLISECONDS.toDays(mLeftTime);
        long hours = TimeUnit.MILLISECONDS.toHours(mLeftTime) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(mLeftTime) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(mLeftTime) % 60;

        String strHour = hours + days * 24 + "";
        String strMinute = minutes + "";
        String strSecond = seconds + "";

        // Padding only brings single digits up to two; hours may grow longer, such as "100".
        if (strHour.length() < 2) {
            strHour = "0" + strHour;
        }

        if (strMinute.length() < 2) {
            strMinute = "0" + strMinute;
        }

        if (strSecond.length() < 2) {
            strSecond = "0" + strSecond;
        }

        mTextLeftTime.setText(String.format(Locale.getDefault(), "%1$s:%2$s:%3$s",strHour, strMinute, strSecond));
    }

    /**
     * Clearing all messages stops the self-rescheduling tick, so the listener cannot fire after
     * destruction. The dialog reference is dropped but not dismissed here.
     */
    @Override public void onDestroyed() {
        alertDialog = null;

        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    AlertDialog alertDialog;

    /**
     * Chooses the layout by game id. "chenzong_leisureglobal" gets its own layout, and every other
     * id, including null, uses the default one.
     */
    private int getLayoutRes() {
        String gameId =  BranelinSDKCore.getInstance().getGameId(AppUtils.getApp());
        if("chenzong_leisure".equals(gameId)) {
            return R.layout.oversea_woju_close_services;
        } else if("chenzong_leisureglobal".equals(gameId)) {
            return R.layout.oversea_oumei_woju_close_services;
        } else {
            return R.layout.oversea_woju_close_services;
        }
    }
}
