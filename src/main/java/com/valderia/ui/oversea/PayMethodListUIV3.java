/*
 * Shows a modal list of payment methods for one order, built from the info passed to start(), and
 * reports the result through that info's action: onItemClick with the chosen method on confirm, or
 * onCancel on the close button or back. showPayMethodListUI runs once from onCreate and adds one
 * row per method. It selects the first row and keeps the header price, the rebate line and the
 * point-balance block in step with whichever row is selected. The point balance lives in a field:
 * it is filled from the method list while rows are built, fetched again on every onResume, and
 * checked against the point price before confirming. One floating rebate tip view is added near a
 * row on demand and removed by every click that goes through ToastViewMiss, or by scrolling the
 * list.
 */
package com.valderia.ui.oversea;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ViewUtils;
import com.valderia.core.utils.view.UrlImageView;
import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.valderia.ui.utils.MyScrollView;
import com.valderia.ui.utils.ViewUtil;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.base.BaseMaskActivity;
import com.branelin.sdk.commond.task.CmdGetEpointBalance;
import com.branelin.sdk.event_bus.ShowPayMethodListUIInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;
import com.branelin.sdk.purchase.web.WebViewActivity;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Its layout comes from getLayoutId, which the base activity uses; all view wiring happens in
 * showPayMethodListUI after super.onCreate has set that layout.
 */
public class PayMethodListUIV3 extends BaseMaskActivity {
    /**
     * Static so start() can hand data to an activity instance that does not yet exist; both fields
     * must be set before the activity is created and are cleared in onDestroy.
     */
    private static BaseView baseView;
    private static ShowPayMethodListUIInfo payMethodListUIInfo;
    /**
     * The method whose row shows the xz image; it starts as the first list entry, changes on each
     * row click, and is what confirm sends to onItemClick.
     */
    public BranelinSDKPaymentMethods selectedMethod;
    /**
     * Filled only from an EPOINT_PAY entry while rows are built; if several entries have that type
     * the last one wins, and with none both stay 0.
     */
    private int epointPrice;
    private int epointBalance;
    private TextView paymentinfo_epoint_tv0;
    /**
     * Used by the point-block click; blank means no recharge page can be opened and a toast is
     * shown instead.
     */
    private String rechargeUrl;
    /**
     * Only the exact string "1" opens the recharge page in WebViewActivity; any other value, null
     * included, goes to an external ACTION_VIEW intent.
     */
    private String webViewMode;
    /**
     * One shared tip view reused for every row; it must be removed before it is added again,
     * because a view that already has a parent cannot be added to another.
     */
    private View rebate_detail;


    /**
     * Stores the view and info statically, then launches this activity from the view's activity;
     * nothing is passed in the intent extras.
     */
    public static void start(BaseView view, ShowPayMethodListUIInfo info) {
        baseView = view;
        payMethodListUIInfo = info;
        Intent intent = new Intent(baseView.getActivity(), PayMethodListUIV3.class);
        baseView.getActivity().startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.paymentinfo_230817;
    }

    /**
     * Wires every listener and builds the method rows in one pass, so it must run after the
     * content view exists and only once per instance.
     */
    public void showPayMethodListUI() {
        RelativeLayout paymentinfo_rl0 = findViewById(R.id.paymentinfo_rl0);//付款弹窗布局
        LinearLayout ui2_payment_list_info_ll0 = findViewById(R.id.ui2_payment_list_info_ll0);//付款列表
        LinearLayout ui2_payment_list_info_ll1 = findViewById(R.id.ui2_payment_list_info_ll1);//更多布局
        ImageView ui2_payment_list_info_iv0 = findViewById(R.id.ui2_payment_list_info_iv0);//关闭按钮
        TextView ui2_payment_list_info_tv2 = findViewById(R.id.ui2_payment_list_info_tv2);//第一个货币价格
        LinearLayout paymentinfo_ll0 = findViewById(R.id.paymentinfo_ll0);//付款按钮
        TextView paymentinfo_tv2 = findViewById(R.id.paymentinfo_tv2);//第一个+% 返利
        MyScrollView ui2_payment_list_sl0 = findViewById(R.id.ui2_payment_list_sl0);//支付方式列表
        TextView paymentinfo_tv1 = findViewById(R.id.paymentinfo_tv1);//第一个支付方式返利详情
        paymentinfo_epoint_tv0 = findViewById(R.id.paymentinfo_epoint_tv0);//当前可用点数
        LinearLayout paymentinfo_epoint_ll0 = findViewById(R.id.paymentinfo_epoint_ll0);//要求点数布局
        ImageView paymentinfo_epoint_iv0 = findViewById(R.id.paymentinfo_epoint_iv0);//点数图标

        //返利规则布局
        View rebate_rule = View.inflate(this, R.layout.rebate_rule, null);
        TextView tv_tip_content = rebate_rule.findViewById(R.id.tv_tip_content);
        Button btn_confirm = rebate_rule.findViewById(R.id.btn_confirm);
        //返利tips布局
        rebate_detail = View.inflate(this, R.layout.rebate_detail, null);
        // Text view inside the tip that each row's rebate button fills with its own spannable
        // before the tip is shown.
        TextView item_rebate_tv0 = rebate_detail.findViewById(R.id.item_rebate_tv0);

        // Closes the rule overlay that a row's clickable rebate icon added across the whole
        // dialog.
        btn_confirm.setOnClickListener(v -> {
            paymentinfo_rl0.removeView(rebate_rule);
            BranelinSDKEvents.logCustomEvent("click_got_rule", null);
        });

        // The dialog background has no action of its own; going through ToastViewMiss means a tap
        // on empty space only hides the rebate tip.
        paymentinfo_rl0.setOnClickListener(new ToastViewMiss() {
            @Override
            protected void dismissClick(View v) {
                //仅用于关闭返利tips
            }
        });
        //关闭按钮
        ui2_payment_list_info_iv0.setOnClickListener(new ToastViewMiss() {
            @Override
            protected void dismissClick(View v) {

                BranelinSDKEvents.logCustomEvent("payments_center_closed", null);

                // Cancel is reported with error code 10069 before finishing, the same as in
                // onBackPressed, so the caller gets a result on both close paths.
                payMethodListUIInfo.getAction().onCancel(BranelinSDKError.newBuilder(10069)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .setClientMessage(getString(R.string.uicore_User_canceled_payment))
                        .build()
                );
                finish();
            }
        });
        //付款按钮，付款事件
        paymentinfo_ll0.setOnClickListener(new ToastViewMiss() {
            @Override
            protected void dismissClick(View v) {

                // Only point payments are checked locally; every other type goes straight to the
                // caller.
                if ("EPOINT_PAY".equals(selectedMethod.getType())) {
                    // epointBalance may have been refreshed by onResume since the rows were built.
                    // Example: balance 50 and price 100 shows the insufficient-balance toast and
                    // returns without paying or finishing.
                    if (epointBalance < epointPrice) {
                        baseView.showToastViewWithView(getString(R.string.uicore_Epoint_balance_is_insufficient));
                        return;
                    }
                }

                // Double-brace initialisation creates an anonymous HashMap subclass with one entry
                // holding the chosen method's type.
                BranelinSDKEvents.logCustomEvent("payments_center_confirm", new HashMap<String, String>() {
                    {
                        put("payment_method", selectedMethod.getType());
                    }
                });
                // Hands the order id and the selected method to the caller, which does the
                // payment; this screen then closes.
                payMethodListUIInfo.getAction().onItemClick(payMethodListUIInfo.getSdkOrderId(), selectedMethod);
                finish();
            }
        });


        List<BranelinSDKPaymentMethods> listBranelinSDKPaymentMethods = payMethodListUIInfo.getListBranelinSDKPaymentMethods();
        String formattedPrice = payMethodListUIInfo.getDetails().getFormattedPrice();

        // The list starts with scrolling off; the "more" row at index ll1 is shown only when there
        // are more than four methods, e.g. five methods show it and four hide it.
        int listSize = listBranelinSDKPaymentMethods.size();
        ui2_payment_list_sl0.setScroll(false);
        if (listSize > 4) {
            ui2_payment_list_info_ll1.setVisibility(View.VISIBLE);
        } else {
            ui2_payment_list_info_ll1.setVisibility(View.GONE);
        }
        // Tapping "more" gives the scroll view a fixed height, hides itself and turns scrolling
        // on, so the full list becomes reachable inside a bounded area.
        ui2_payment_list_info_ll1.setOnClickListener(new ToastViewMiss() {
            @Override
            protected void dismissClick(View v) {
                // The height is 300dp in portrait and 220dp in landscape, converted to pixels for
                // the current density.
                ViewGroup.LayoutParams layoutParams = ui2_payment_list_sl0.getLayoutParams();
                Configuration configuration = getResources().getConfiguration();
                int ori = configuration.orientation; //获取屏幕方向
                if (ori == Configuration.ORIENTATION_PORTRAIT) {
                    layoutParams.height = (int) ViewUtils.dip2px(PayMethodListUIV3.this, 300);
                } else {
                    //屏幕为横屏时，高度为220
                    layoutParams.height = (int) ViewUtils.dip2px(PayMethodListUIV3.this, 220);
                }

                ui2_payment_list_sl0.setLayoutParams(layoutParams);

                ui2_payment_list_info_ll1.setVisibility(View.GONE);
                ui2_payment_list_sl0.setScroll(true);

                // Once scrolling is on, any scroll hides the rebate tip, because the tip is placed
                // from a row's on-screen position and would no longer line up.
                ui2_payment_list_sl0.setOnScrollListener(new MyScrollView.OnScrollListener() {
                    @Override
                    public void onScroll() {
                        paymentinfo_rl0.removeView(rebate_detail);
                    }
                });
            }
        });


        // Rows are built in list order; index 0 becomes the default selection and goes into the
        // list container first.
        for (int i = 0; i < listSize; i++) {
            BranelinSDKPaymentMethods method = listBranelinSDKPaymentMethods.get(i);

            // Each row keeps its own spannable built from its rebate details, captured by the
            // row's listeners; the icon spans always cover only its last character.
            SpannableString spannableString = new SpannableString(method.getRebate_details());

            View item;

            // Tapping the icon at the end of the rebate text opens the rule overlay with this
            // method's explanation, and only when that explanation is not blank.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    BranelinSDKEvents.logCustomEvent("click_rebate_qm", null);
                    if (!StringUtil.isBlank(method.getRebate_explanation())) {
                        tv_tip_content.setText(method.getRebate_explanation());
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        paymentinfo_rl0.addView(rebate_rule, layoutParams);
                        BranelinSDKEvents.logCustomEvent("show_rebate_rule", null);
                    }
                }
            };

            //如果是google或者华为，使用ui2_payment_list_item_native
            if (method.getType().equals("GOOGLE_PLAY_STORE") || method.getType().equals("HUAWEI_IAP")) {
                // These two store types use the native row layout, which has no rebate button, so
                // no rebate tip can be opened from their rows.
                item = View.inflate(this, R.layout.ui2_payment_list_item_native_230817, null);
            } else {
                //将 除google和华为外的所有支付方式的item拆分
                if ("EPOINT_PAY".equals(method.getType())) {
                    // These are stored before the i == 0 block below reads them, so a point method
                    // in the first row shows its own price and balance right away.
                    epointPrice = method.getEpointPrice();
                    epointBalance = method.getEpointBalance();
                    rechargeUrl = method.getEpointRechargeLink();
                    webViewMode = method.getWebViewMode();
                }
                item = View.inflate(this, R.layout.ui2_payment_list_item_rebate_230817, null);
                Button item_rebate_btn0 = item.findViewById(R.id.item_rebate_btn0);
                // The rebate button shows only when a rebate percent is set; e.g. percent "5%"
                // gives the label "+5% >".
                if (StringUtil.isBlank(method.getRebate_percent())) {
                    item_rebate_btn0.setVisibility(View.GONE);
                } else {
                    item_rebate_btn0.setVisibility(View.VISIBLE);
                    item_rebate_btn0.setText("+" + method.getRebate_percent() + " >");
                    if (!StringUtil.isBlank(method.getRebate_details())) {

                        // The button opens the tip only when details are non-blank; this also
                        // keeps length() - 1 from being -1 when the spans are set.
                        item_rebate_btn0.setOnClickListener(new ToastViewMiss() {
                            @Override
                            protected void dismissClick(View v) {
                                BranelinSDKEvents.logCustomEvent("click_rebate_tag", null);

                                Drawable drawable = getResources().getDrawable(R.drawable.icon_about_white);
                                drawable.setBounds(0, 0, ViewUtil.dp2px(PayMethodListUIV3.this, 12), ViewUtil.dp2px(PayMethodListUIV3.this, 12));
                                //创建 ImageSpan 对象，并设置给 SpannableString 对象
                                ImageSpan imageSpan = new ImageSpan(drawable);
                                // A white info icon replaces the last character of the details
                                // text, and the same range is made clickable so that tapping the
                                // icon opens the rule overlay.
                                spannableString.setSpan(imageSpan, spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannableString.setSpan(clickableSpan, spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                //设置spannableString
                                item_rebate_tv0.setMovementMethod(LinkMovementMethod.getInstance());
                                item_rebate_tv0.setText(spannableString);
                                item_rebate_tv0.setHighlightColor(getResources().getColor(android.R.color.transparent)); // 去除点击后的背景色

                                // The tip is anchored from the button's on-screen position and the
                                // screen metrics, measured at click time, not when the rows were
                                // built.
                                int loc[] = new int[2];
                                item_rebate_btn0.getLocationOnScreen(loc);
                                int x = loc[0];
                                int y = loc[1];
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                WindowManager windowManager = getWindowManager();
                                DisplayMetrics outMetrics = new DisplayMetrics();
                                windowManager.getDefaultDisplay().getMetrics(outMetrics);
                                int w = outMetrics.widthPixels;
                                int h = outMetrics.heightPixels;
                                // Aligning to the parent bottom lets bottomMargin lift the tip to
                                // just above the button.
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                Configuration configuration = getResources().getConfiguration();
                                int ori = configuration.orientation; //获取屏幕方向
                                if (ori == Configuration.ORIENTATION_PORTRAIT) {
                                    //屏幕为竖屏时的x,y
                                    layoutParams.leftMargin = x - ViewUtil.dp2px(PayMethodListUIV3.this, 60);
                                    // Portrait example at density 3 (30dp = 90px, 60dp = 180px):
                                    // screen height 2000, button at x 400, y 1500 gives
                                    // bottomMargin 2000 - 1500 + 90 = 590 and leftMargin 400 - 180
                                    // = 220.
                                    layoutParams.bottomMargin = h - y + ViewUtil.dp2px(PayMethodListUIV3.this, 30);
                                } else {
                                    //屏幕为横屏时的x,y
                                    layoutParams.leftMargin = x - ViewUtil.dp2px(PayMethodListUIV3.this, 80);
                                    // In landscape the offsets are 80dp left and 20dp lower, so
                                    // the tip sits nearer the button's level than in portrait.
                                    layoutParams.bottomMargin = h - y - ViewUtil.dp2px(PayMethodListUIV3.this, 20);
                                }
                                // Safe to add again because ToastViewMiss.onClick removed the tip
                                // before this dismissClick ran.
                                paymentinfo_rl0.addView(rebate_detail, layoutParams);
                            }

                        });
                    }
                }

            }

            UrlImageView ui2_payment_list_item_uiv0 = item.findViewById(R.id.ui2_payment_list_item_uiv0);
            TextView ui2_payment_list_item_tv0 = item.findViewById(R.id.ui2_payment_list_item_tv0);
            TextView ui2_payment_list_item_tv1 = item.findViewById(R.id.ui2_payment_list_item_tv1);
            ImageView ui2_payment_list_item_iv0 = item.findViewById(R.id.ui2_payment_list_item_iv0);

            // Loads the method icon from its URL and shows a placeholder until it is ready.
            ui2_payment_list_item_uiv0.setImageURLByPlaceholder(method.getIcon());

            // Cuts everything from the first "(+digits%)" onward out of the display name; e.g.
            // "Wallet (+5%) promo" shows "Wallet ", because the rebate is shown separately.
            Pattern pattern = Pattern.compile("\\(\\+\\d+%\\)");
            String[] split = pattern.split(method.getDisplayName());
            String displayName = split[0];

            ui2_payment_list_item_tv0.setText(displayName);

            if (StringUtil.isBlank(method.getDescription())) {
                ui2_payment_list_item_tv1.setVisibility(View.GONE);
            } else {
                ui2_payment_list_item_tv1.setText(method.getDescription());
                ui2_payment_list_item_tv1.setVisibility(View.VISIBLE);
            }

            // Portrait rows have a fixed 55dp height and landscape rows wrap their content.
            LinearLayout.LayoutParams layoutParams;
            Configuration mOrientationConfiguration2 = getResources().getConfiguration();
            int ori2 = mOrientationConfiguration2.orientation; //获取屏幕方向
            if (ori2 == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(PayMethodListUIV3.this, 55));
            } else {
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }

            // Only the first row sets the header rebate line, price and point block at build time;
            // later rows set them only when clicked.
            if (i == 0) {
                if (!StringUtil.isBlank(method.getRebate_percent())) {
                    paymentinfo_tv2.setText(String.format("+%s %s", method.getRebate_percent(), getString(R.string.uicore_Rebate)));
                    paymentinfo_tv2.setVisibility(View.VISIBLE);

                    if (!StringUtil.isBlank(method.getRebate_details())) {
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_about_red);
                        drawable.setBounds(0, 0, ViewUtil.dp2px(PayMethodListUIV3.this, 12), ViewUtil.dp2px(PayMethodListUIV3.this, 12));
                        //创建 ImageSpan 对象，并设置给 SpannableString 对象
                        ImageSpan imageSpan = new ImageSpan(drawable);
                        spannableString.setSpan(imageSpan, spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(clickableSpan, spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //设置spannableString
                        paymentinfo_tv1.setMovementMethod(LinkMovementMethod.getInstance());
                        paymentinfo_tv1.setText(spannableString);
                        paymentinfo_tv1.setHighlightColor(getResources().getColor(android.R.color.transparent)); // 去除点击后的背景色
                        paymentinfo_tv1.setVisibility(View.VISIBLE);
                    } else {
                        paymentinfo_tv1.setVisibility(View.INVISIBLE);
                    }
                } else {
                    paymentinfo_tv2.setVisibility(View.GONE);
                    paymentinfo_tv1.setVisibility(View.INVISIBLE);
                }

                selectedMethod = method;
                ui2_payment_list_item_iv0.setImageResource(R.drawable.xz);
                // Inserted at index 0, which for the first row is the same place it would be
                // appended.
                ui2_payment_list_info_ll0.addView(item, 0, layoutParams);
                // A point method shows its integer point price and the balance block; any other
                // method shows the formatted price and hides the block.
                if ("EPOINT_PAY".equals(selectedMethod.getType())) {
                    paymentinfo_epoint_tv0.setText(String.format("%s: %d", getString(R.string.uicore_Current_Balance), epointBalance));
                    paymentinfo_epoint_tv0.setVisibility(View.VISIBLE);
                    ui2_payment_list_info_tv2.setText(String.valueOf(epointPrice));
                    paymentinfo_epoint_iv0.setVisibility(View.VISIBLE);
                    paymentinfo_epoint_ll0.setVisibility(View.VISIBLE);
                } else {
                    paymentinfo_epoint_tv0.setVisibility(View.GONE);
                    ui2_payment_list_info_tv2.setText(formattedPrice);
                    paymentinfo_epoint_iv0.setVisibility(View.GONE);
                    paymentinfo_epoint_ll0.setVisibility(View.GONE);
                }

            } else {
                // Rows after the first start unselected with the wxz image and are appended in
                // list order.
                ui2_payment_list_item_iv0.setImageResource(R.drawable.wxz);
                ui2_payment_list_info_ll0.addView(item, layoutParams);
            }

            // Selecting a row resets every child of the list container to wxz, then marks this row
            // with xz; every child must therefore contain that image view.
            item.setOnClickListener(new ToastViewMiss() {
                @Override
                protected void dismissClick(View view) {
                    // This loop's i shadows the outer row index; the outer one is not used inside
                    // this listener.
                    for (int i = 0; i < ui2_payment_list_info_ll0.getChildCount(); i++) {
                        ImageView childAtiv0 = (ImageView) ui2_payment_list_info_ll0.getChildAt(i).findViewById(R.id.ui2_payment_list_item_iv0);
                        childAtiv0.setImageResource(R.drawable.wxz);
                    }
                    // Updates the method confirm will send; the header rebate line and price below
                    // are recomputed for it the same way as for the first row at build time.
                    selectedMethod = method;
                    ui2_payment_list_item_iv0.setImageResource(R.drawable.xz);
                    //切换选中的渠道时，对返利tips进行刷新处理
                    if (!StringUtil.isBlank(method.getRebate_percent())) {
                        paymentinfo_tv2.setText("+" + method.getRebate_percent() + " " + getString(R.string.uicore_Rebate));
                        paymentinfo_tv2.setVisibility(View.VISIBLE);
                        if (!StringUtil.isBlank(method.getRebate_details())) {
                            Drawable drawable = getResources().getDrawable(R.drawable.icon_about_red);
                            drawable.setBounds(0, 0, ViewUtil.dp2px(PayMethodListUIV3.this, 12), ViewUtil.dp2px(PayMethodListUIV3.this, 12));
                            //创建 ImageSpan 对象，并设置给 SpannableString 对象
                            ImageSpan imageSpan = new ImageSpan(drawable);
                            spannableString.setSpan(imageSpan, spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(clickableSpan, spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            //设置spannableString
                            paymentinfo_tv1.setMovementMethod(LinkMovementMethod.getInstance());
                            paymentinfo_tv1.setText(spannableString);
                            paymentinfo_tv1.setHighlightColor(getResources().getColor(android.R.color.transparent)); // 去除点击后的背景色

                            paymentinfo_tv1.setVisibility(View.VISIBLE);
                        } else {
                            paymentinfo_tv1.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        paymentinfo_tv2.setVisibility(View.GONE);
                        paymentinfo_tv1.setVisibility(View.INVISIBLE);
                    }

                    // Shows the latest epointBalance, so a value refreshed in onResume appears
                    // after reselecting the point method.
                    if ("EPOINT_PAY".equals(selectedMethod.getType())) {
                        paymentinfo_epoint_tv0.setText(getString(R.string.uicore_Current_Balance) + ": " + epointBalance);
                        paymentinfo_epoint_tv0.setVisibility(View.VISIBLE);
                        ui2_payment_list_info_tv2.setText(String.valueOf(epointPrice));
                        paymentinfo_epoint_iv0.setVisibility(View.VISIBLE);
                        paymentinfo_epoint_ll0.setVisibility(View.VISIBLE);
                    } else {
                        paymentinfo_epoint_tv0.setVisibility(View.GONE);
                        ui2_payment_list_info_tv2.setText(formattedPrice);
                        paymentinfo_epoint_iv0.setVisibility(View.GONE);
                        paymentinfo_epoint_ll0.setVisibility(View.GONE);
                    }


                }
            });
        }

        // The point block opens the recharge page; the click event is logged only when a recharge
        // URL exists.
        paymentinfo_epoint_ll0.setOnClickListener(new ToastViewMiss() {
            @Override
            protected void dismissClick(View v) {
                // 充值url：webViewMode为1就内嵌，否则走外部
                if (!StringUtil.isBlank(rechargeUrl)) {
                    if ("1".equals(webViewMode)) {
                        WebViewActivity.startActivity(PayMethodListUIV3.this, rechargeUrl);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(rechargeUrl));
                        // The external intent starts only if some activity can handle it;
                        // otherwise the same missing-URL toast is shown.
                        if (getPackageManager().resolveActivity(intent, 0) != null) {
                            startActivity(intent);
                        } else {
                            baseView.showToastViewWithView(getString(R.string.uicore_rechargeUrl_is_null_please_contact_customer));
                        }
                    }
                    BranelinSDKEvents.logCustomEvent("click_Erecharge", null);
                } else {
                    baseView.showToastViewWithView(getString(R.string.uicore_rechargeUrl_is_null_please_contact_customer));
                }
            }
        });

        // Logged once per build with the item id from the order details.
        BranelinSDKEvents.logCustomEvent("payments_center_view", new HashMap<String, String>() {
            {
                put("items", payMethodListUIInfo.getDetails().getItemID());
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the layout from getLayoutId is in place before views are
        // looked up.
        showPayMethodListUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scans the full method list, so the balance is fetched even when the point method is not
        // selected.
        boolean hasEpointPay = false;
        for (BranelinSDKPaymentMethods method : payMethodListUIInfo.getListBranelinSDKPaymentMethods()) {
            if ("EPOINT_PAY".equals(method.getType())) {
                hasEpointPay = true;
            }
        }

        // Runs on every resume, including the first one after onCreate and every return from the
        // recharge page, so the stored balance stays current.
        if (hasEpointPay) {
            // Kept for the callbacks, as onDestroy may clear the static before the answer comes.
            final BaseView view = baseView;
            view.addLoadingView(this);
            // The loading view is shown until the request answers, and is removed on both success
            // and failure.
            new CmdGetEpointBalance().getEpointBalance(new BranelinSDKCallback<Integer>() {
                @Override
                public void success(Integer balance) {
                    view.removeLoadingView(PayMethodListUIV3.this);
                    // Updating the field also changes the confirm check, not only the label.
                    epointBalance = balance;
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The label update is posted to the main thread and skipped if the
                            // view was never found.
                            if (paymentinfo_epoint_tv0 != null)
                                paymentinfo_epoint_tv0.setText(String.format("%s: %d", getString(R.string.uicore_Current_Balance), epointBalance));
                        }
                    });
                }

                @Override
                public void failure(BranelinSDKError err) {
                    // On failure the older balance stays and the error is shown as a toast.
                    view.removeLoadingView(PayMethodListUIV3.this);
                    view.SDKErrorToast(err);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Same cancel report as the close button, sent before super.onBackPressed finishes the
        // activity.
        BranelinSDKEvents.logCustomEvent("payments_center_closed", null);

        payMethodListUIInfo.getAction().onCancel(BranelinSDKError.newBuilder(10069)
                .setErrorDomain("SDKErrorDomainSDKClient")
                .setClientMessage(getString(R.string.uicore_User_canceled_payment))
                .build()
        );

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the statics releases the view and info passed in start(); a later screen must
        // call start() again to set them. A screen recreated (rotation) still reads them.
        if (isFinishing()) {
            baseView = null;
            payMethodListUIInfo = null;
        }
    }

    /**
     * 点击监听，点击时先让返利tips消失
     */
    private abstract class ToastViewMiss implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Looks up the root on each click and removes the rebate tip if present, so any click
            // handled through this class first hides an open tip.
            final RelativeLayout paymentinfo_rl0 = findViewById(R.id.paymentinfo_rl0);
            paymentinfo_rl0.removeView(rebate_detail);
            dismissClick(v);
        }

        /**
         * The click action proper, run only after the tip has been removed.
         */
        protected abstract void dismissClick(View v);
    }
}
