/*
 * Shows a full-screen post-purchase guide overlay built from a PaymentGuideInfo. It fills a title,
 * an image from a URL, tinted content text and one link button. The close icon removes the
 * overlay. Tracking events record the view, the button tap with the link type and the close, all
 * tagged "recharge" except the tap.
 */
package com.valderia.ui.oversea;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valderia.core.utils.view.UrlImageView;
import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.event_bus.ShowPaymentGuidUIInfo;
import com.branelin.sdk.purchase.PaymentGuideInfo;
import com.branelin.sdk.purchase.web.WebViewActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a fresh overlay on each call and keeps no state of its own between calls.
 */
public class PayFinishGuidUI extends BasePayFinishGuidUI {

    public PayFinishGuidUI(BaseView baseView) {
        super(baseView);
    }

    /**
     * Inflates a new view each time; the method is public, so other code can supply a different
     * layout with the same view ids.
     */
    public View getLayout() {
        return View.inflate(getActivity(), R.layout.oversea_top_up, null);
    }

    @Override
    public void showPayFinishGuidUI(ShowPaymentGuidUIInfo showPaymentGuidUIInfo) {
        PaymentGuideInfo paymentGuideInfo = showPaymentGuidUIInfo.getPaymentGuideInfo();
        // 引导界面
        View layout = getLayout();
        // Returning true consumes every touch, so taps never reach the screens behind the overlay.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ImageView cancel = layout.findViewById(R.id.oversea_top_up_iv0);
        TextView title = layout.findViewById(R.id.oversea_top_up_tv0);
        UrlImageView contentIV = layout.findViewById(R.id.oversea_top_up_url_iv0);
        TextView contentTV = layout.findViewById(R.id.oversea_top_up_tv1);
        Button btn = layout.findViewById(R.id.oversea_top_up_btn0);

        //set content
        contentIV.setImageURL(paymentGuideInfo.getImageLink());
        String content = paymentGuideInfo.getContent();
        content = TextUtils.isEmpty(content) ? content : content.replaceAll("\\\\n", "\n");
        contentTV.setText(content);

        title.setText(paymentGuideInfo.getTitle());
        // Any exception from a missing or malformed color string is swallowed, and the text keeps
        // its layout color.
        try {
            contentTV.setTextColor(Color.parseColor(paymentGuideInfo.getThemeColor()));
        } catch (Exception ignored) {
        }
        List<PaymentGuideInfo.LinksInfo> linksInfoList = paymentGuideInfo.getLinksInfoList();
        // Only the first link is used, and its type doubles as the button label; with a null or
        // empty list the button keeps its layout text and has no click action.
        if (linksInfoList != null && linksInfoList.size() > 0) {
            PaymentGuideInfo.LinksInfo linkInfo = linksInfoList.get(0);
            btn.setText(linkInfo.getType());
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Object> map = new ArrayMap<String, Object>();
                    map.put("type", linkInfo.getType());
                    BranelinSDKEvents.logCustomEvent("Tap_Boot", map);
                    // A "1" flag opens the link in the in-app web view; anything else hands it to
                    // the system with ACTION_VIEW, and a failure such as no matching app is only
                    // printed.
                    if ("1".equals(linkInfo.getWebview())) {
                        WebViewActivity.startActivity(
                                getActivity(),
                                linkInfo.getLink());
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(linkInfo.getLink()));
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseView.removeView(layout);
                // The double-brace HashMap is an anonymous subclass created per click that carries
                // the fixed "from" tag.
                BranelinSDKEvents.logCustomEvent("Boot_screen_closed", new HashMap() {
                    {
                        put("from", "recharge");
                    }
                });
            }
        });
        // The view is attached only after all listeners are set; the view event is logged each
        // time the overlay is shown.
        baseView.addView(layout);
        BranelinSDKEvents.logCustomEvent("Boot_screen_view", new HashMap() {
            {
                put("from", "recharge");
            }
        });
    }
}
