/*
 * Shows a two-step consent dialog for the user agreement and privacy policy, and records the
 * user's choice. showGuidView first asks needShowGuid, which reads a stored flag and the
 * distributor; when no dialog is needed, it reports agreement straight to the listeners. Otherwise
 * it builds a main dialog with linked policy text, plus a confirm dialog that appears only after a
 * first refusal. Agreeing in either dialog stores the "already_agree_page" flag, logs the choice
 * and calls both listeners, while refusing twice force-closes the app. Both dialogs are held
 * through weak references so that the click handlers can dismiss whichever one is open.
 */
package com.valderia.ui.chn;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.activity.MyWebViewActivity;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ViewUtils;
import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.valderia.ui.inner.BaseViewHolder;
import com.valderia.ui.listener.UICommonListener;
import com.valderia.ui.listener.UIListener;
import com.valderia.ui.listener.ViewConfigurationChange;
import com.valderia.ui.utils.ViewUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class GuidViewManager extends BaseViewHolder {



    /**
     * Page opened by the privacy link; it is set once in the constructor, from config or from a
     * built-in default.
     */
    public String privacyPolicy;

    /**
     * Page opened by the user-agreement link, chosen the same way as privacyPolicy.
     */
    public String userAgreement;

    /**
     * Reads both page addresses from SDKConfigManager; any value that StringUtil.isBlank rejects
     * falls back to the built-in address.
     */
    public GuidViewManager(BaseView view) {
        super(view);
        String privacy_policy = SDKConfigManager.getInstance().getStringConfig("privacy_policy_url", GlobalContextHolder.get());
        String user_agreement = SDKConfigManager.getInstance().getStringConfig("user_agreement_url", GlobalContextHolder.get());
        this.userAgreement = StringUtil.isBlank(user_agreement) ? "https://agreements.example/game/userAgreement.html" : user_agreement;
        this.privacyPolicy = StringUtil.isBlank(privacy_policy) ? "https://agreements.example/game/privacyPolicy.html" : privacy_policy;
    }

    /**
     * Held weakly, so this manager does not keep a dialog alive. Handlers must check both the
     * reference and get() for null before dismissing. alertDialog1 is the main dialog, and
     * alertDialog2 is the confirm dialog shown after a refusal.
     */
    private WeakReference<AlertDialog> alertDialog1;
    private WeakReference<AlertDialog> alertDialog2;

    /**
     * Same as showGuidView(null): only baseView.uiListener hears the result.
     */
    public void showGuidView() {
        showGuidView(null);
    }

    public void showGuidView(UICommonListener uiCommonListener) {
        // needShowGuid may itself store agreement and post the event for non-CN games, so it runs
        // before anything is inflated.
        if (needShowGuid(this.baseView.getActivity())) {

            // 初始化 view
            View contentView1 = View.inflate(getActivity(), R.layout.uicore_view_userinfo_protect, null);

            // The confirm view is inflated up front so the refusal handler below can show it
            // later; it is final so that handler can capture it.
            final View useinfo_protect_comfirm = View.inflate(getActivity(), R.layout.uicore_view_userinfo_protect_comfirm, null);

            LinearLayout ll_useinfo_protect = (LinearLayout) contentView1.findViewById(R.id.ll_userinfo_protect);
            LinearLayout ll_useinfo_protect_confirm = (LinearLayout) useinfo_protect_comfirm.findViewById(R.id.ll_useinfo_protect_confirm);


            TextView tv_agree = (TextView) contentView1.findViewById(R.id.tv_agree);
            TextView tv_disagree = (TextView) contentView1.findViewById(R.id.tv_disagree);
            TextView tv_guid_page = (TextView) contentView1.findViewById(R.id.tv_guid_page);

            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // alertDialog1 is assigned at the end of this method, after these listeners
                    // are set, so it is read at click time rather than when the listener is
                    // created.
                    if (alertDialog1 != null && alertDialog1.get() != null) {
                        alertDialog1.get().dismiss();
                    }

                    // Storing the flag makes needShowGuid return false on every later call, so the
                    // dialog appears only until the first agreement.
                    PreferencesUtil.putBoolean(GuidViewManager.this.baseView.getActivity(), "already_agree_page", true);

                    EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.AGREE_PRIVACY_POLICY));

                    // A result of "1" marks agreement, and "0" marks the final refusal.
                    BranelinSDKEvents.logCustomEvent("app_guid_page_select", new HashMap() {
                        {
                            put("result", "1");
                        }
                    });

                    if (baseView.uiListener != null) {
                        baseView.uiListener.onCallBack(UIListener.CallBackType.GuidAgree, "");
                    }

                    if (uiCommonListener != null) {
                        uiCommonListener.success(null);
                    }
                }
            });
            tv_disagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog1 != null && alertDialog1.get() != null) {
                        alertDialog1.get().dismiss();
                    }
                    // One refusal does not close the app: the confirm dialog is added to the
                    // current top activity, and its own buttons decide what happens next.
                    alertDialog2 = new WeakReference<>(ViewUtil.addDialog(useinfo_protect_comfirm,baseView.getTopActivity()));
                }
            });


            String userAndPrivacy = baseView.getActivity().getString(R.string.uicore_user_infi_protectd);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(userAndPrivacy);
            // Both link spans extend the throttled base class, so a fast double tap on one link
            // opens one web page, not two.
            OnClickableSpanClickListener userProtectListener = new OnClickableSpanClickListener() {
                @Override
                protected void onThrottleClick(View v) {
                    MyWebViewActivity.startActivityWithTitle(GuidViewManager.this.baseView.getActivity(), userAgreement, GuidViewManager.this.baseView.getActivity().getString(R.string.uicore_user_pro), 0,0);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Overriding updateDrawState keeps the link colored but removes the default
                    // ClickableSpan underline.
                    ds.setColor(Color.parseColor("#ffff2f2f"));
                    ds.setUnderlineText(false);
                }
            };

            OnClickableSpanClickListener privacyProtectListener = new OnClickableSpanClickListener() {
                @Override
                protected void onThrottleClick(View v) {
                    MyWebViewActivity.startActivityWithTitle(GuidViewManager.this.baseView.getActivity(), privacyPolicy, GuidViewManager.this.baseView.getActivity().getString(R.string.uicore_pri_pro), 0,0);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#ffff2f2f"));
                    ds.setUnderlineText(false);
                }
            };

            // These are fixed character offsets into the localized string
            // uicore_user_infi_protectd. If that text changes or is translated, the ranges must be
            // moved to cover the link words; an end past the string's length makes setSpan throw.
            spannableString.setSpan(userProtectListener, 58, 64, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(privacyProtectListener, 65, 71, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod, the TextView ignores touches on a ClickableSpan and the
            // links would not respond.
            tv_guid_page.setMovementMethod(LinkMovementMethod.getInstance());
            tv_guid_page.setText(spannableString);

            //弹窗2控件初始化

            TextView tv_agree_two = (TextView) useinfo_protect_comfirm.findViewById(R.id.tv_agree_two);
            TextView tv_disagree_two = (TextView) useinfo_protect_comfirm.findViewById(R.id.tv_disagree_two);

            tv_agree_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Agreeing from the confirm dialog dismisses it, stores the flag, logs result
                    // 1 and notifies both listeners.
                    if (alertDialog2 != null && alertDialog2.get() != null) {
                        alertDialog2.get().dismiss();
                    }
                    PreferencesUtil.putBoolean(GuidViewManager.this.baseView.getActivity(), "already_agree_page", true);
                    EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.AGREE_PRIVACY_POLICY));

                    BranelinSDKEvents.logCustomEvent("app_guid_page_select", new HashMap() {
                        {
                            put("result", "1");
                        }
                    });
                    if (baseView.uiListener != null) {
                        baseView.uiListener.onCallBack(UIListener.CallBackType.GuidAgree, "");
                    }

                    if (uiCommonListener != null) {
                        uiCommonListener.success(null);
                    }
                }
            });
            tv_disagree_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BranelinSDKEvents.logCustomEvent("app_guid_page_select", new HashMap() {
                        {
                            put("result", "0");
                        }
                    });
                    if (alertDialog2 != null && alertDialog2.get() != null) {
                        alertDialog2.get().dismiss();
                    }
                    // On the second refusal, the dialog is dismissed before the app is
                    // force-closed, and neither listener is called.
                    AppUtils.forceCloseApp(GuidViewManager.this.baseView.getActivity());
                }
            });

            /**
             * 配置横竖屏适配
             */
            ViewGroup.LayoutParams layoutParams_use_info_pro_main = ll_useinfo_protect.getLayoutParams();
            ViewGroup.LayoutParams layoutParams_use_info_pro_confirm = ll_useinfo_protect_confirm.getLayoutParams();
            // The same LayoutParams objects are mutated on every orientation change, and
            // setLayoutParams is called again so the new size takes effect. Both dialogs are
            // resized even when only one is showing.
            baseView.configurationChange(new ViewConfigurationChange() {
                @Override
                public void landscape() {
                    // Landscape: the main dialog is 460 x 280 dp and the confirm dialog is 350 x
                    // 230 dp, each converted to pixels by ViewUtils.dip2px for this activity.
                    layoutParams_use_info_pro_main.width = ViewUtils.dip2px(baseView.getActivity(), 460);
                    layoutParams_use_info_pro_main.height = ViewUtils.dip2px(baseView.getActivity(), 280);
                    layoutParams_use_info_pro_confirm.width = ViewUtils.dip2px(baseView.getActivity(), 350);
                    layoutParams_use_info_pro_confirm.height = ViewUtils.dip2px(baseView.getActivity(), 230);

                    ll_useinfo_protect.setLayoutParams(layoutParams_use_info_pro_main);
                    ll_useinfo_protect_confirm.setLayoutParams(layoutParams_use_info_pro_confirm);
                }

                @Override
                public void portrait() {
                    // Portrait: both dialogs are 310 dp wide; the main one grows to 437 dp tall
                    // while the confirm dialog keeps 230 dp.
                    layoutParams_use_info_pro_main.width = ViewUtils.dip2px(baseView.getActivity(), 310);
                    layoutParams_use_info_pro_main.height = ViewUtils.dip2px(baseView.getActivity(), 437);
                    layoutParams_use_info_pro_confirm.width = ViewUtils.dip2px(baseView.getActivity(), 310);
                    layoutParams_use_info_pro_confirm.height = ViewUtils.dip2px(baseView.getActivity(), 230);

                    ll_useinfo_protect.setLayoutParams(layoutParams_use_info_pro_main);
                    ll_useinfo_protect_confirm.setLayoutParams(layoutParams_use_info_pro_confirm);
                }
            });

            // The main dialog is added last, after every listener and size rule is in place.
            alertDialog1 = new WeakReference<>(ViewUtil.addDialog(contentView1,baseView.getTopActivity()));


        } else {
            // When no dialog is needed, the listeners are told of agreement at once, on the
            // calling thread, with an empty string and null as payloads.
            if (baseView.uiListener != null) {
                baseView.uiListener.onCallBack(UIListener.CallBackType.GuidAgree, "");
            }
            if (uiCommonListener != null) {
                uiCommonListener.success(null);
            }
        }
    }

    /**
     * Returns true only for a CN game whose user has not yet agreed and whose distributor is
     * known.
     */
    private boolean needShowGuid(Activity activity) {
        // 是否同意过
        boolean isAgree = PreferencesUtil.getBoolean(activity, "already_agree_page");
        if (isAgree) {
            return false;
        }
        String distributor = getDistributor(activity);
        // A null distributor skips the dialog without storing agreement, so the check runs again
        // on the next call.
        if (distributor == null) {
            return false;
        }

        // 是否需要引导
        if (AppUtils.isCNGame(activity)) {
            // The show event is logged here, so every call that returns true counts as one
            // display.
            BranelinSDKEvents.logCustomEvent("app_guid_page_show", null);
            return true;
        } else {
            // Outside CN games, agreement is assumed: the flag is stored and AGREE_PRIVACY_POLICY
            // is posted, just as if the user had tapped agree.
            PreferencesUtil.putBoolean(baseView.getActivity(), "already_agree_page", true);
            EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.AGREE_PRIVACY_POLICY));
        }
        return false;
    }

    private String getDistributor(Activity activity) {
        return SDKConfigManager.getInstance().getFinalDistributor(activity);
    }

    /**
     * A ClickableSpan that drops clicks arriving within SKIP_DURATION ms of the last accepted one;
     * subclasses put their action in onThrottleClick.
     */
    abstract class OnClickableSpanClickListener extends ClickableSpan {
        private static final int SKIP_DURATION = 500;
        private long mLastClickTime;
        @Override
        public void onClick(View v) {
            // mLastClickTime starts at 0, so the first click always passes, and it is updated only
            // on accepted clicks. Example: a click is accepted at 1000; a tap at 1300 gives 300,
            // which is not above 500, so it is logged and dropped; a tap at 1600 gives 600, and
            // the action fires.
            if (System.currentTimeMillis() - mLastClickTime > SKIP_DURATION) {
                onThrottleClick(v);
                mLastClickTime = System.currentTimeMillis();
            } else {
                LogUtil.e("ui", "OnThrottleClickListener: 重复点击");
            }
        }
        protected abstract void onThrottleClick(View v);
    }
}
