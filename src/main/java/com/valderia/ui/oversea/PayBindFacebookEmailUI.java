/*
 * Shows an overlay that asks a signed-in player to link an email to their account after a
 * purchase, either through a Facebook link or through an emailed code, and reports "success" or
 * "cancel" to a dismiss listener. showPayBindFacebookEmailUI first checks remote config, the
 * current token, the existing linked accounts and stored daily, weekly and 30-day show counters.
 * If any check fails, it dismisses with "cancel" right away. Otherwise it builds or reuses the
 * bind view and wires its buttons. The main-looper handler runs the one-per-second countdown on
 * the resend button. Each show adds one to the stored counters and deletes yesterday's stale keys.
 */
package com.valderia.ui.oversea;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.valderia.ui.inner.BaseViewHolder;
import com.valderia.ui.utils.ViewUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.authcore.info.FacebookLinkRequest;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LinkWithEmailRequest;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.func.PaymentGuideManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the bind view, the tip view and the countdown state, so one instance should be used on the
 * main thread, where the view callbacks and the handler run.
 */
@Deprecated
public class PayBindFacebookEmailUI extends BaseViewHolder {
    /**
     * Message "what" code for the countdown tick; also used to cancel pending ticks with
     * removeMessages.
     */
    private static final int CHANGE_WAIT_SECOND = 1;
    // 获取email验证码总等待时间
    private static final int TOTAl_EMAIL_VERIFY_CODE_WAIT_SECOND = 60;
    /**
     * Replaced on every show; the success paths, the cancel button and the early exit all report
     * through the latest listener.
     */
    private SDKUIDismissListener mUIDismissListener;
    /**
     * Kept across calls so a re-show with canShow false can reuse the same view and keep the typed
     * email and code.
     */
    private View mViewBindFacebookEmail;
    /**
     * The single tip view; showBindFaceBookEmailTipView removes the old one before inflating a new
     * one, so tips never stack.
     */
    private View mViewCommonTip;

    public PayBindFacebookEmailUI(BaseView baseView) {
        super(baseView);
    }

    /**
     * Becomes false once a code is sent and true again when the countdown reaches 0 or a fresh
     * show passes canShow true; while false, taps on the send button are ignored.
     */
    private boolean canSendVerifyCode = true;
    /**
     * msg.obj holds the seconds still to show. Each tick prints that value and posts value minus
     * one a second later. The chain keeps running while the view is detached and stops, leaving
     * the button disabled, if the view is null.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_WAIT_SECOND &&
                    mViewBindFacebookEmail != null) {

                Integer retries = (Integer) msg.obj;
                int count = retries;

                Button btnGetVerifyCode = mViewBindFacebookEmail.findViewById(R.id.btn_get_verify_code);

                // At 0 the button shows the send label again. Trace: after a send it shows "60s",
                // then 59 ... 1, then the label, about 60 seconds in all.
                if (count == 0) {
                    btnGetVerifyCode.setText(getActivity().getString(R.string.uicore_send));
                    canSendVerifyCode = true;
                } else {
                    btnGetVerifyCode.setText(String.format(Locale.getDefault(), "%ds", retries));

                    Message msg2 = Message.obtain();
                    msg2.what = CHANGE_WAIT_SECOND;
                    msg2.obj = count - 1;

                    sendMessageDelayed(msg2, 1000L);
                }
            }
        }
    };


    /**
     * canShow true starts fresh: it cancels any countdown, re-enables sending and inflates a new
     * view. canShow false reuses the current view and lets its countdown continue.
     */
    public void showPayBindFacebookEmailUI(boolean canShow, SDKUIDismissListener uiDismissListener) {
        LogUtil.d("ui", "showPayBindFacebookEmailUI");
        mUIDismissListener = uiDismissListener;
        // When the gate fails, the listener still gets "cancel", so callers always hear back once
        // even though nothing was shown.
        if (!isNeedShowFacebookEmailBindUI()) {
            if (mUIDismissListener != null) {
                mUIDismissListener.onDismiss("cancel");
            }
            return;
        }
        if (canShow) {
            canSendVerifyCode = true;
            mHandler.removeMessages(CHANGE_WAIT_SECOND);
            mViewBindFacebookEmail = View.inflate(getActivity(), R.layout.uicore_view_bind_facebook_email, null);
        } else if (mViewBindFacebookEmail == null) {
            mViewBindFacebookEmail = View.inflate(getActivity(), R.layout.uicore_view_bind_facebook_email, null);
        }
        // Removing before adding keeps the view from being attached twice and puts it on top when
        // it is reused.
        baseView.removeView(mViewBindFacebookEmail);
        baseView.addView(mViewBindFacebookEmail);
        ViewUtil.makeViewBlock(mViewBindFacebookEmail);
        BranelinSDKEvents.logCustomEvent("show_email_bind", null);
        String imageUrl = "";
        String content = "";
        // Any missing key leaves title and content as empty strings, so the view still shows, just
        // without text; the local named imageUrl holds the "title" value.
        try {
            JSONObject jsonParams = OnlineParams.getInstance().getRootJson().getJSONObject("sdk_params");
            JSONObject payFBEmailConfig = jsonParams.getJSONObject("pay_link_config");
            imageUrl = payFBEmailConfig.getString("title");
            content = payFBEmailConfig.getString("content");
        } catch (Throwable ignored) {

        }
        TextView tvTitle = mViewBindFacebookEmail.findViewById(R.id.tv_title);
        TextView tvContent = mViewBindFacebookEmail.findViewById(R.id.tv_tip_content);
        tvTitle.setText(imageUrl);
        // Turns literal backslash-n pairs from the config text into real line breaks.
        tvContent.setText(content.replaceAll("\\\\n", "\\\n"));
        Button btnBindEmail = mViewBindFacebookEmail.findViewById(R.id.btn_bind_email);
        btnBindEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BranelinSDKEvents.logCustomEvent("click_quick_email", null);
                // With Facebook already linked, a second link is not tried; the tip explains and
                // its confirm brings this view back.
                if (isBindFaceBookAccount()) {
                    baseView.removeView(mViewBindFacebookEmail);
                    showBindFaceBookEmailTipView(getActivity().getString(R.string.uicore_authorized_facebook_email_tip));
                } else {
                    baseView.addLoadingView(baseView.getActivity());
                    BranelinSDKLoginManager.getInstance().linkFacebook(baseView.getActivity(), new FacebookLinkRequest("1"), new BranelinSDKCallback<LinkResult>() {
                        @Override
                        public void success(LinkResult linkResult) {
                            baseView.removeLoadingView(baseView.getActivity());
                            // Facebook linking can succeed without giving an email, so the linked
                            // accounts are checked again before reporting success.
                            boolean b = isBindFaceBookEmailOrEmail();
                            if (!b) {
                                // The button turns gray to match the now-linked Facebook state,
                                // and the tip asks the user to use the email path instead.
                                btnBindEmail.setBackgroundResource(R.drawable.btn_tap_bind_gray_bg);
                                baseView.removeView(mViewBindFacebookEmail);
                                showBindFaceBookEmailTipView(getActivity().getString(R.string.uicore_bind_facebook_email_tip));
                            } else {
                                baseView.removeView(mViewBindFacebookEmail);
                                baseView.showToastViewWithView(getActivity().getString(R.string.uicore_bind_fb_email_success));
                                if (mUIDismissListener != null) {
                                    mUIDismissListener.onDismiss("success");
                                }
                            }
                        }

                        @Override
                        public void failure(BranelinSDKError error) {
                            // Link failure only clears the spinner; the bind view stays open for
                            // another try.
                            baseView.removeLoadingView(baseView.getActivity());
                        }
                    }, false);
                }
            }
        });

        // Gray marks the Facebook route as already used; the click still runs and shows the
        // authorized tip.
        if (isBindFaceBookAccount()) {
            btnBindEmail.setBackgroundResource(R.drawable.btn_tap_bind_gray_bg);
        } else {
            btnBindEmail.setBackgroundResource(R.drawable.btn_common_confirm_bg);
        }
        EditText editEmail = mViewBindFacebookEmail.findViewById(R.id.edit_email);
        EditText editVerifyCode = mViewBindFacebookEmail.findViewById(R.id.edit_verify_code);
        Button btnCancel = mViewBindFacebookEmail.findViewById(R.id.btn_cancel);
        Button btnConfirm = mViewBindFacebookEmail.findViewById(R.id.btn_confirm);
        Button btnGetVerifyCode = mViewBindFacebookEmail.findViewById(R.id.btn_get_verify_code);
        btnGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks repeat sends while the countdown runs.
                if (!canSendVerifyCode) {
                    return;
                }
                final String email = editEmail.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    baseView.showToastViewWithView(getActivity().getString(R.string.uicore_enter_facebook_email_tip));
                } else {
                    Map<String, Object> customize = new HashMap<>();
                    customize.put("email", email);
                    BranelinSDKEvents.logCustomEvent("click_email_code", customize);
                    baseView.addLoadingView(baseView.getActivity());
                    BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(email, new BranelinSDKCallback<String>() {
                        @Override
                        public void success(String authCode) {
                            baseView.removeLoadingView(baseView.getActivity());
                            // Sets the full "60s" label at once because the first handler tick
                            // only fires one second later with 59.
                            btnGetVerifyCode.setText(String.format(Locale.getDefault(), "%ds", TOTAl_EMAIL_VERIFY_CODE_WAIT_SECOND));

                            canSendVerifyCode = false;
                            // Clears any earlier countdown chain so two chains never tick the same
                            // button.
                            mHandler.removeMessages(CHANGE_WAIT_SECOND);

                            Message msg = Message.obtain();
                            msg.what = CHANGE_WAIT_SECOND;
                            msg.obj = TOTAl_EMAIL_VERIFY_CODE_WAIT_SECOND - 1;

                            mHandler.sendMessageDelayed(msg, 1000L);
                        }

                        @Override
                        public void failure(BranelinSDKError error) {
                            // On failure the countdown never starts, so canSendVerifyCode stays
                            // true and the user can send again.
                            baseView.removeLoadingView(baseView.getActivity());
                        }
                    });
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseView.removeView(mViewBindFacebookEmail);
                BranelinSDKEvents.logCustomEvent("click_emailbind_cancel", null);
                if (mUIDismissListener != null) {
                    mUIDismissListener.onDismiss("cancel");
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input made only of spaces counts as empty and gets
                // the matching toast.
                String email = editEmail.getText().toString().trim();
                String verifyCode = editVerifyCode.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    baseView.showToastViewWithView(getActivity().getString(R.string.uicore_enter_facebook_email_tip));
                } else if (TextUtils.isEmpty(verifyCode)) {
                    baseView.showToastViewWithView(getActivity().getString(R.string.uicore_verify_code_empty_tip));
                } else {
                    BranelinSDKEvents.logCustomEvent("click_emailbind_confirm", null);
                    baseView.addLoadingView(baseView.getActivity());
                    BranelinSDKLoginManager.getInstance().linkEmail(baseView.getActivity(),
                            new LinkWithEmailRequest(email, null, verifyCode, "1"), new BranelinSDKCallback<LinkResult>() {
                                @Override
                                public void success(LinkResult linkResult) {
                                    baseView.removeLoadingView(baseView.getActivity());
                                    // Stops the countdown so no tick arrives after the view is
                                    // removed.
                                    mHandler.removeMessages(CHANGE_WAIT_SECOND);
                                    baseView.removeView(mViewBindFacebookEmail);
                                    baseView.showToastViewWithView(getActivity().getString(R.string.uicore_bind_fb_email_success));
                                    if (mUIDismissListener != null) {
                                        mUIDismissListener.onDismiss("success");
                                    }
                                }

                                @Override
                                public void failure(BranelinSDKError error) {
                                    baseView.removeLoadingView(baseView.getActivity());
                                }
                            }, false);
                }
            }
        });

        //update bind facebook mail count
        Calendar calendar = PaymentGuideManager.getCalendar();
        // Counting happens on every show that passes the gate; returning from the tip does not
        // count again.
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int weekNumber = calendar.get(Calendar.WEEK_OF_YEAR);
        int weekYear = calendar.getWeekYear();
        // Keys join the fields with no separator; Calendar.MONTH is zero-based, so January is 0 in
        // the key.
        int dayCount = PreferencesUtil.getInt(
                GlobalContextHolder.get(),
                "day_count_of_bind_facebook_email_" + year + month + day, 0);
        int monthCount = PreferencesUtil.getInt(GlobalContextHolder.get(),
                "month_count_of_bind_facebook_email_" + year + month, 0);
        int weekCount = PreferencesUtil.getInt(
                GlobalContextHolder.get(),
                "week_count_of_bind_facebook_email_" + weekYear + weekNumber, 0);
        Map<String, Integer> map = new HashMap<>();
        map.put("day_count_of_bind_facebook_email_" + year + month + day, dayCount + 1);
        map.put("month_count_of_bind_facebook_email_" + year + month, monthCount + 1);
        map.put("week_count_of_bind_facebook_email_" + weekYear + weekNumber, weekCount + 1);
        // All three incremented counters are written in one batch call.
        PreferencesUtil.putInts(GlobalContextHolder.get(), map);
        LogUtil.d("purchase", "update guide count for year:" + year + "---month:" +
                month + "---day:" + day + "---weekNumber:" + weekNumber);
        LogUtil.d("purchase", "update guide---dayCount:" + (dayCount + 1) +
                "---weekCount:" + (weekCount + 1) + "---monthCount:" + (monthCount + 1));

        //remove older times
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        int lastYear = calendar.get(Calendar.YEAR);
        int lastMonth = calendar.get(Calendar.MONTH);
        int lastDay = calendar.get(Calendar.DAY_OF_MONTH);
        int lastWeekNumber = calendar.get(Calendar.WEEK_OF_YEAR);
        int lastWeekYear = calendar.getWeekYear();
        LogUtil.d("purchase", "last date---year:" + lastYear + "---month:" +
                lastMonth + "---weekNumber:" + lastWeekNumber + "---day:" + lastDay);
        List<String> listKeys = new ArrayList<>();
        // The day key always differs after stepping back a day, so it is always removed.
        if (lastYear != year || lastMonth != month || lastDay != day) {
            listKeys.add("day_count_of_bind_facebook_email_" + lastYear + lastMonth + lastDay);
        }
        // The month key goes only across a month edge, e.g. when run on the 1st of a month,
        // yesterday's month key is deleted.
        if (lastYear != year || lastMonth != month) {
            listKeys.add("month_count_of_bind_facebook_email_" + lastYear + lastMonth);
        }
        // The week key goes only when yesterday fell in another week number or year.
        if (lastWeekYear != weekYear || lastWeekNumber != weekNumber) {
            listKeys.add("week_count_of_bind_facebook_email_" + lastWeekYear + lastWeekNumber);
        }
        PreferencesUtil.removeKeys(GlobalContextHolder.get(), listKeys);
    }

    /**
     * The parameter is the tip text itself, shown in the content view.
     */
    private void showBindFaceBookEmailTipView(String imageUrl) {
        baseView.removeView(mViewCommonTip);
        mViewCommonTip = View.inflate(getActivity(), R.layout.uicore_view_common_tip, null);
        final TextView tvContent = mViewCommonTip.findViewById(R.id.tv_tip_content);
        tvContent.setText(imageUrl);
        baseView.addView(mViewCommonTip);
        ViewUtil.makeViewBlock(mViewCommonTip);
        Button btnConfirm = mViewCommonTip.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseView.removeView(mViewCommonTip);
                // Brings back the existing bind view, so its typed input and any running countdown
                // are kept.
                baseView.removeView(mViewBindFacebookEmail);
                baseView.addView(mViewBindFacebookEmail);
                ViewUtil.makeViewBlock(mViewBindFacebookEmail);
                BranelinSDKEvents.logCustomEvent("show_email_bind", null);
            }
        });
    }

    /**
     * Returns true only when "enable" is "1", a token exists, neither the Facebook nor the email
     * link has an email, and every frequency rule is under its limit. Any missing config key
     * throws and is caught, so the answer is then false.
     */
    private boolean isNeedShowFacebookEmailBindUI() {
        JSONObject jsonRoot = OnlineParams.getInstance().getRootJson();
        try {
            String enablePayLinkFBEmail = jsonRoot.getJSONObject("sdk_params").getJSONObject("pay_link_config").getString("enable");
            if (!"1".equals(enablePayLinkFBEmail)) {
                return false;
            }
            BranelinSDKAccessToken currentAccessToken = BranelinSDKAccessToken.currentAccessToken();
            if (currentAccessToken == null) {
                return false;
            }
            BranelinSDKThirdPartyAccount pid = BaseView.getLinkAccount(BranelinSDKAccountType.Facebook);
            BranelinSDKThirdPartyAccount email = BaseView.getLinkAccount(BranelinSDKAccountType.Email);
            // An account linked without an email does not count here, so the prompt can still show
            // to it.
            boolean bindFBEmailOrEmail = (pid != null && !TextUtils.isEmpty(pid.getEmail())) ||
                    (email != null && !TextUtils.isEmpty(email.getEmail()));
            if (bindFBEmailOrEmail) {
                return false;
            }
            JSONArray frequenciesJsonArray = jsonRoot.getJSONObject("sdk_params").getJSONObject("pay_link_config").getJSONArray("frequencies");
            boolean isShow = true;
            // Every rule must pass. E.g. P1D count 3 with 3 shows today gives false and stops the
            // loop. An empty array or only unknown periods leaves true.
            for (int index = 0; index < frequenciesJsonArray.length(); index++) {
                JSONObject itemObject = frequenciesJsonArray.getJSONObject(index);
                String period = itemObject.getString("period");
                int count = itemObject.getInt("count");
                if ("P1D".equals(period)) {
                    isShow = isInFaceBookBindEmailDay(count);
                } else if ("P1W".equals(period)) {
                    isShow = isInFaceBookBindEmailWeek(count);
                } else if ("P30D".equals(period)) {
                    isShow = isInFaceBookBindEmailMonth(count);
                }
                if (!isShow) {
                    break;
                }
            }
            return isShow;
        } catch (Throwable e) {
            LogUtil.e("ui", "isNeedShowFacebookEmailBindUI Throwable:" + e);
        }
        return false;
    }


    /**
     * True for any linked Facebook account, whether or not it has an email.
     */
    private boolean isBindFaceBookAccount() {
        BranelinSDKThirdPartyAccount facebookAccount = BaseView.getLinkAccount(BranelinSDKAccountType.Facebook);
        return facebookAccount != null;
    }

    // 需要快速绑定邮箱包括绑定 FaceBook
    private boolean isBindFaceBookEmailOrEmail() {
        // The early false for two null accounts gives the same result as the expression below; the
        // answer is true when either linked account has a non-empty email.
        BranelinSDKThirdPartyAccount pid = BaseView.getLinkAccount(BranelinSDKAccountType.Facebook);
        BranelinSDKThirdPartyAccount email = BaseView.getLinkAccount(BranelinSDKAccountType.Email);
        if (pid == null && email == null) {
            return false;
        }
        return (pid != null && !TextUtils.isEmpty(pid.getEmail())) ||
                (email != null && !TextUtils.isEmpty(email.getEmail()));
    }

    /**
     * Reads the same day key that showPayBindFacebookEmailUI writes; a missing key counts as 0
     * shows, so a limit of 0 never allows showing.
     */
    private boolean isInFaceBookBindEmailDay(int limit) {
        Calendar calendar = PaymentGuideManager.getCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int showTimes = PreferencesUtil.getInt(GlobalContextHolder.get(),
                "day_count_of_bind_facebook_email_" + year + month + day, 0);
        return showTimes < limit;
    }

    /**
     * Uses Calendar.WEEK_OF_YEAR under the calendar that PaymentGuideManager.getCalendar returns,
     * matching the week key used when counting.
     */
    private boolean isInFaceBookBindEmailWeek(int limit) {
        Calendar calendar = PaymentGuideManager.getCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.getWeekYear();
        int weekNumber = calendar.get(Calendar.WEEK_OF_YEAR);
        LogUtil.d("purchase", "current week---year:" + year + "---weekNumber:" + weekNumber);
        int showTimes = PreferencesUtil.getInt(GlobalContextHolder.get(),
                "week_count_of_bind_facebook_email_" + year + weekNumber, 0);
        LogUtil.d("purchase", "week show count:" + showTimes + "---limit count:" + limit);
        return showTimes < limit;
    }

    /**
     * The "P30D" rule is checked against the calendar month counter, not a rolling 30 days.
     */
    private boolean isInFaceBookBindEmailMonth(int limit) {
        Calendar calendar = PaymentGuideManager.getCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        LogUtil.d("purchase", "current month---year:" + year + "---month:" + month);
        int showTimes = PreferencesUtil.getInt(GlobalContextHolder.get(),
                "month_count_of_bind_facebook_email_" + year + month, 0);
        LogUtil.d("purchase", "month show count:" + showTimes + "---limit count:" + limit);
        return showTimes < limit;
    }
}
