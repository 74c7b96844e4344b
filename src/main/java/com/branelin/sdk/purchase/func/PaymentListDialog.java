/*
 * Shows a dim overlay window with a bottom panel of payment methods, attached straight through
 * WindowManager rather than as an Activity. The single instance must be set up once with
 * initPaymentDialog. show attaches the overlay with a spinner, and refreshDialog fills the panel
 * and makes the overlay closable. Tapping a row, or tapping the overlay once it is closable, calls
 * dismiss, which detaches both the overlay and the panel. canCloseWindow is the shared flag that
 * blocks closing while the list is still loading.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branelin.sdk.R;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;

import java.util.List;

import branelin.androidx.core.content.res.ResourcesCompat;
import branelin.androidx.core.view.ViewCompat;

@Deprecated
public class PaymentListDialog {
    private WindowManager wmManager;
    private WindowManager.LayoutParams wmParams;
    private FrameLayout rootView;
    private LinearLayout contentView;
    private ProgressBar progressBar;
    /**
     * False while loading, true after refreshDialog, and reset by dismiss.
     */
    private boolean canCloseWindow = false;

    private PaymentListDialog() {
    }

    /**
     * Holder idiom: the instance is created on first getInstance call.
     */
    private static class Instance {
        static PaymentListDialog instance = new PaymentListDialog();
    }

    public static PaymentListDialog getInstance() {
        return Instance.instance;
    }

    /**
     * Must run before show, refreshDialog, isShowing or dismiss, because they use the fields
     * created here. Calling it again replaces the views, and a previously attached rootView can no
     * longer be reached to detach it.
     */
    public void initPaymentDialog(Context context) {
        wmManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        // An Activity context gets a normal application window. Any other context asks for a
        // system-level window type.
        if (context instanceof Activity) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
        }
        wmParams.format = PixelFormat.RGBA_8888;
        // The window takes no key focus and lets touches outside it pass through. Because it is
        // MATCH_PARENT, taps still reach rootView's click listener.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;

        rootView = new FrameLayout(context);
        // ARGB colour: a translucent black dim over the screen.
        rootView.setBackgroundColor(Color.parseColor("#60000000"));
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canCloseWindow) {
                    dismiss();
                }
            }
        });
        FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        progressBarParams.gravity = Gravity.CENTER;
        // Centered spinner shown while methods load. refreshDialog hides it.
        progressBar = new ProgressBar(context, null, 0,
                android.R.style.Widget_Holo_Light_ProgressBar);
        rootView.addView(progressBar, progressBarParams);

        contentView = new LinearLayout(context);
        contentView.setBackgroundColor(Color.WHITE);
        contentView.setOrientation(LinearLayout.VERTICAL);
    }

    public void refreshDialog(
            final Context context,
            final String orderId,
            final List<BranelinSDKPaymentMethods> methodInfoList,
            final PaymentListManager.PaymentListAction action
    ) {
        // Clears rows from any earlier refresh so items are not duplicated.
        contentView.removeAllViews();
        for (BranelinSDKPaymentMethods info : methodInfoList) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.branelin_payment_list_item, rootView, false);
            ImageView itemLogo = itemView.findViewById(R.id.iv_logo);
            TextView itemTitle = itemView.findViewById(R.id.tv_title);
            TextView itemDes = itemView.findViewById(R.id.tv_des);
            ImageView ivRecommend = itemView.findViewById(R.id.iv_recommend);

            // Both the native and web WeChat types share one logo, title, description and
            // recommend badge. The same pairing applies to the Alipay types below.
            if (TextUtils.equals(info.getType(), "WECHAT_PAY") || TextUtils.equals(info.getType(), "WEB_WECHAT_PAY")) {
                itemLogo.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.branelin_wechatpay_logo, null));
                itemTitle.setText(context.getResources().getString(R.string.branelin_wechat_pay_item_title));
                itemDes.setText(context.getResources().getString(R.string.branelin_wechat_pay_item_description));
                ivRecommend.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.branelin_bg_recommend, null));
            } else if (TextUtils.equals(info.getType(), "ALI_PAY") || TextUtils.equals(info.getType(), "WEB_ALI_PAY")) {
                itemLogo.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.branelin_alipay_logo, null));
                itemTitle.setText(context.getResources().getString(R.string.branelin_ali_pay_title));
                itemDes.setText(context.getResources().getString(R.string.branelin_ali_pay_item_description));
            } else {
                // Any other type is shown with the Google Pay logo, widened to 90dp, and keeps the
                // item layout's own text.
                android.view.ViewGroup.LayoutParams logoParam = itemLogo.getLayoutParams();
                logoParam.width = PaymentListManager.dp2px(context, 90F);
                itemLogo.setLayoutParams(logoParam);
                itemLogo.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.branelin_google_pay_logo, null));
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // WeChat rows are inserted at the top, so for [ALI_PAY, WECHAT_PAY] the panel shows
            // WeChat first.
            if (TextUtils.equals(info.getType(), "WECHAT_PAY") || TextUtils.equals(info.getType(), "WEB_WECHAT_PAY")) {
                contentView.addView(itemView, 0, params);
            } else {
                contentView.addView(itemView, params);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses before calling back, so the callback runs with the overlay already
                    // removed.
                    dismiss();
                    action.onItemClick(orderId, info);
                }
            });
        }

        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        contentParams.gravity = Gravity.BOTTOM;

        // 列表加载完成后，允许点击遮罩关闭
        canCloseWindow = true;
        // INVISIBLE keeps the spinner's space in the frame, but the panel sits at the bottom, so
        // the two do not overlap.
        progressBar.setVisibility(View.INVISIBLE);
        // contentView is detached only in dismiss, so each refreshDialog needs a dismiss since the
        // previous one, or the panel would be added to rootView while it already has a parent.
        rootView.addView(contentView, contentParams);
    }

    public void show() {
        // Shows the spinner again, even when the window is already attached.
        progressBar.setVisibility(View.VISIBLE);
        // The attachment check keeps a repeated show from adding the same view to WindowManager
        // twice.
        if (!ViewCompat.isAttachedToWindow(rootView)) {
            wmManager.addView(rootView, wmParams);
        }
    }

    public boolean isShowing() {
        // Attachment of rootView to a window is the only showing state tracked.
        if (ViewCompat.isAttachedToWindow(rootView)) {
            return true;
        }
        return false;
    }

    public void dismiss() {
        // Resetting the flag first means a new show ignores overlay taps until the next
        // refreshDialog.
        canCloseWindow = false;
        if (isShowing()) {
            wmManager.removeView(rootView);
            // Detaching the panel here lets the next refreshDialog add it to rootView again.
            rootView.removeView(contentView);
        }
    }
}
