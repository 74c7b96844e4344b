/*
 * Shows a full-screen Activity that lists payment methods for one order and lets the user pick
 * one. refresh stores a callback in a static field and starts the Activity with the order id,
 * display name, price and method list as extras. onCreate builds one row per method, with the
 * first row preselected. The confirm button reports the chosen method to the callback, while the
 * back button and system back report a cancel error. getLayoutId and onCreate both read the same
 * loading flag, so the layout and the list building agree.
 */
package com.branelin.sdk.purchase.func;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valderia.core.utils.io.ReflectUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.view.UrlImageView;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.R;
import com.branelin.sdk.base.BaseMaskActivity;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import branelin.androidx.core.content.res.ResourcesCompat;

@Deprecated
public class PaymentListActivity extends BaseMaskActivity {
    /**
     * Static and shared across instances. refresh sets it before starting the Activity, and the
     * button listeners and onBackPressed read it later. A newer refresh call replaces the callback
     * for any screen already open.
     */
    private static PaymentListManager.PaymentListAction action;

    /**
     * Intent extra keys shared by refresh, onCreate and getLayoutId.
     */
    private static final String IS_LOADING_KEY = "isLoading";
    private static final String SDK_ORDER_ID_KEY = "sdkOrderId";
    private static final String SDK_ORDER_DETAILS_KEY = "sdkOrderDetails";
    private static final String SDK_FORMATTED_PRICE_KEY = "formattedPrice";
    private static final String PAY_INFO_KEY = "payInfo";

    private BranelinSDKPaymentMethods selectedMethod;
    private LinearLayout contentView;

    /**
     * Passes only the item's display name, formatted price and item id onward, not the whole item
     * details object.
     */
    public static void refresh(
            Context context,
            BranelinSDKPaymentItemDetails paymentItemDetails,
            String orderId,
            ArrayList<BranelinSDKPaymentMethods> methodInfoList,
            PaymentListManager.PaymentListAction paymentListAction
    ) {
        // Stored before startActivity so the listeners built in onCreate find the callback already
        // set.
        action = paymentListAction;

        Intent intent = new Intent(context, PaymentListActivity.class);
        // False selects the list layout in getLayoutId and lets onCreate build the rows. refresh
        // never sends true.
        intent.putExtra(IS_LOADING_KEY, false);
        // NEW_TASK lets a non-Activity Context, such as the application context, start this
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SDK_ORDER_ID_KEY, orderId);
        intent.putExtra(SDK_ORDER_DETAILS_KEY, paymentItemDetails.getDisplayName());
        intent.putExtra(SDK_FORMATTED_PRICE_KEY, paymentItemDetails.getFormattedPrice());
        intent.putParcelableArrayListExtra(PAY_INFO_KEY, methodInfoList);

        context.startActivity(intent);

        BranelinSDKEvents.logCustomEvent("payments_center_view", new HashMap<String, String>() {{
            put("items", paymentItemDetails.getItemID());
        }});
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before recreate, because the rebuilt instance reads getIntent in
        // getLayoutId and onCreate and would otherwise see the old extras.
        setIntent(intent);
        recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the loading flag set, only the loading layout is shown, no listeners are attached
        // and selectedMethod stays null.
        if (!getIntent().getBooleanExtra(IS_LOADING_KEY, false)) {

            contentView = (LinearLayout) findViewById(R.id.item_container);

            List<BranelinSDKPaymentMethods> methodInfoList = getIntent().getParcelableArrayListExtra(PAY_INFO_KEY);
            String orderId = getIntent().getStringExtra(SDK_ORDER_ID_KEY);
            String orderDetails = getIntent().getStringExtra(SDK_ORDER_DETAILS_KEY);
            String formattedPrice = getIntent().getStringExtra(SDK_FORMATTED_PRICE_KEY);

            TextView textPrice = (TextView) findViewById(R.id.tv_order_price);

            // Every row gets the same price, and the red dot is made visible on all rows so it can
            // act as the selection marker.
            for (int i = 0; i < methodInfoList.size(); i++) {
                BranelinSDKPaymentMethods method = methodInfoList.get(i);

                View item = getLayoutInflater().inflate(R.layout.branelin_payment_list_item, contentView, false);

                UrlImageView itemLogo = item.findViewById(R.id.iv_logo);
                TextView itemTitle = item.findViewById(R.id.tv_title);
                TextView itemDes = item.findViewById(R.id.tv_des);
                ImageView ivRedDot = item.findViewById(R.id.iv_red_dot);
                ivRedDot.setVisibility(View.VISIBLE);

                textPrice.setText(formattedPrice);
                itemLogo.setImageURLByPlaceholder(method.getIcon());
                itemTitle.setText(method.getDisplayName());
                // A blank description hides the text view instead of leaving an empty line.
                if (StringUtil.isBlank(method.getDescription())) {
                    itemDes.setVisibility(View.GONE);
                } else {
                    itemDes.setText(method.getDescription());
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // The first method starts selected, so selectedMethod is non-null whenever the
                // list has at least one entry. Adding at index 0 is the same as appending here,
                // because the container is still empty.
                if (i == 0) {
                    selectedMethod = method;
                    contentView.addView(item, 0, params);
                    ivRedDot.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                            R.drawable.branelin_red_dot_selected, null));
                } else {
                    contentView.addView(item, params);
                    ivRedDot.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                            R.drawable.branelin_circle_unselected, null));
                }

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each row's listener captures its own method and dot. It resets every dot
                        // to unselected first and then marks only this row, keeping exactly one
                        // dot selected.
                        selectedMethod = method;
                        restoreSelectedSStatus();
                        ivRedDot.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                                R.drawable.branelin_red_dot_selected, null));
                    }
                });
            }

            Button ensureBtn = (Button) findViewById(R.id.btn_ensure_pay);
            ensureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BranelinSDKEvents.logCustomEvent("payments_center_confirm", new HashMap<String, String>() {{
                        // Logs the type of the method selected at the moment of confirmation.
                        put("payment_method", selectedMethod.getType());
                    }});
                    // The order id comes from the extras captured in onCreate. The Activity closes
                    // right after handing the choice to the callback.
                    action.onItemClick(orderId, selectedMethod);
                    finish();
                }
            });

            Button backBtn = (Button) findViewById(R.id.btn_pay_back);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BranelinSDKEvents.logCustomEvent("payments_center_closed", null);

                    // Uses error code 10069 and the user-canceled message, the same as
                    // onBackPressed.
                    action.onCancel(
                            BranelinSDKError.newBuilder(10069)
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .setClientMessage(getString(R.string.user_canceled_payment))
                                    .build()
                    );
                    finish();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        // The flag decides the layout before onCreate looks up the list views. The list layout is
        // resolved by name through ReflectUtil.
        if (getIntent().getBooleanExtra(IS_LOADING_KEY, false)) {
            return R.layout.branelin_activity_loading_view;
        }
        return ReflectUtil.getBaseViewLayoutId(this, "payment_info");
    }

    /**
     * Walks every row in the container and shows the unselected drawable. Each row must contain an
     * iv_red_dot view.
     */
    private void restoreSelectedSStatus() {
        for (int i = 0; i < contentView.getChildCount(); i++) {
            View child = contentView.getChildAt(i);
            ImageView ivRedDot = child.findViewById(R.id.iv_red_dot);
            ivRedDot.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.branelin_circle_unselected, null));
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes the Activity, and the cancel is reported only if a
        // callback was ever set.
        super.onBackPressed();
        if (action != null) {
            action.onCancel(
                    BranelinSDKError.newBuilder(10069)
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .setClientMessage(getString(R.string.user_canceled_payment))
                            .build()
            );
        }
    }
}
