/*
 * Shows a post-payment guide overlay built from the PaymentGuideInfo carried by the event object.
 * showPayFinishGuidUI fills background, title and text, and wires the confirm button to the first
 * guide link if there is one. It then adds the overlay to baseView and logs a view event tagged
 * "recharge". The close icon removes the overlay and logs the close. The confirm button logs a tap
 * with the link's type and opens the link, leaving the overlay shown.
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

public class WoJuPayFinishGuidUI extends BasePayFinishGuidUI {

    public WoJuPayFinishGuidUI(BaseView baseView) {
        super(baseView);
    }

    public View getLayout() {
        return View.inflate(getActivity(), R.layout.uicore_woju_oversea_pay_finish_guid_ui, null);
    }

    @Override
    public void showPayFinishGuidUI(ShowPaymentGuidUIInfo showPaymentGuidUIInfo) {
        PaymentGuideInfo paymentGuideInfo = showPaymentGuidUIInfo.getPaymentGuideInfo();

        View view = getLayout();
        // Consuming every touch keeps the overlay modal over the game view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ImageView imageView = view.findViewById(R.id.img_close);
        TextView tv_title = view.findViewById(R.id.tv_title);
        UrlImageView img_pay_finish_guid_bg = view.findViewById(R.id.img_pay_finish_guid_bg);
        TextView tv_content = view.findViewById(R.id.tv_content);
        Button btn_confirm = view.findViewById(R.id.btn_confirm);

        img_pay_finish_guid_bg.setImageURL(
            paymentGuideInfo.getImageLink(),
            R.drawable.uicore_woju_oversea_pay_finish_guid_bg,
            false
        );

        String content = paymentGuideInfo.getContent();
        // The regex turns each literal backslash-n pair into a newline. Null or empty content is
        // set unchanged.
        tv_content.setText(TextUtils.isEmpty(content) ? content : content.replaceAll("\\\\n", "\n"));
        tv_title.setText(paymentGuideInfo.getTitle());

        try {
            // A bad theme colour string throws inside parseColor and is ignored, keeping the
            // layout colour.
            tv_content.setTextColor(Color.parseColor(paymentGuideInfo.getThemeColor()));
        } catch (Exception e) {
        }

        List<PaymentGuideInfo.LinksInfo> linksInfoList = paymentGuideInfo.getLinksInfoList();

        // Only the first link is used. With a null or empty list the button keeps its layout text
        // and gets no click action. The link's type string serves both as the button label and as
        // the event's "type" value.
        if(linksInfoList != null && linksInfoList.size() > 0) {
            PaymentGuideInfo.LinksInfo info = linksInfoList.get(0);
            btn_confirm.setText(info.getType());
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map map = new ArrayMap<String, String>();
                    map.put("type", info.getType());

                    BranelinSDKEvents.logCustomEvent("Tap_Boot", map);

                    // The webview flag is a string compared with "1". Any other value, including
                    // null, opens the link through ACTION_VIEW, and a failure there is only
                    // printed.
                    if ("1".equals(info.getWebview())) {
                        WebViewActivity.startActivity(getActivity(), info.getLink());
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(info.getLink()));
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        imageView.setOnClickListener(v -> {
            // The overlay is removed from baseView, the same container it is added to below.
            baseView.removeView(view);

            BranelinSDKEvents.logCustomEvent("Boot_screen_closed", new HashMap<String, Object>() {{
                put("from", "recharge");
            }});
        });

        baseView.addView(view);

        BranelinSDKEvents.logCustomEvent("Boot_screen_view", new HashMap<String, Object>() {{
            put("from", "recharge");
        }});
    }
}
