/*
 * Shows a guide popup after payment, built from a PaymentGuideInfo. It contains a title, a content
 * text and one button for each link entry. Tapping a link button logs a Tap_Boot event with the
 * link type, passes the link and webview values to the OnGuideListener, and closes with
 * dismissNoFallback, while the close button uses dismiss. The layout and view ids are resolved by
 * name at runtime. Once layout is done, the content is centred if it fits without scrolling.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.graphics.Color;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.utils.app.ResourceUtil;
import com.valderia.core.utils.io.ReflectUtil;
import com.valderia.core.utils.ui.DensityUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.purchase.PaymentGuideInfo;
import com.branelin.sdk.special_popup.BasePopup;

import java.util.List;
import java.util.Map;

public class PaymentFinishGuidePopup extends BasePopup {

    public PaymentFinishGuidePopup(Activity activity, PaymentGuideInfo guideInfo, OnGuideListener listener) {
        super(activity, guideInfo, listener);
    }

    public static interface OnGuideListener extends BasePopup.OnDismissListener {
        public void onGuide(String link, String webview);
    }

    @Override
    public int getPopupLayoutId(Activity activity) {
        int popupResId = ReflectUtil.getBaseViewLayoutId(activity, "payment_finish_guid");
        // A result of 0 means the first layout name was not found, so the lookup falls back to
        // popup_finish_guide.
        if (popupResId == 0) {
            popupResId = ResourceUtil.getIdByReflection(GlobalContextHolder.get(), "layout", "popup_finish_guide");
        }
        return popupResId;
    }

    @Override
    public void initView(View view) {
        // extraObj holds the PaymentGuideInfo that was passed to the constructor.
        PaymentGuideInfo guideInfo = (PaymentGuideInfo) extraObj;

        TextView title = (TextView) view.findViewById(ResourceUtil.getIdByReflection(GlobalContextHolder.get(), "id", "tv_guide_title"));
        title.setText(guideInfo.getTitle());

        TextView content = (TextView) view.findViewById(ResourceUtil.getIdByReflection(GlobalContextHolder.get(), "id", "tv_guide_content"));
        // The content arrives with literal backslash-n pairs, which are turned into real line
        // breaks so that the lines display separately.
        content.setText(guideInfo.getContent().replace("\\n", "\n"));

        view.findViewById(ResourceUtil.getIdByReflection(GlobalContextHolder.get(), "id", "btn_guide_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        //处理内容过少时，底部button往上移动
        ScrollView scrollView = view.findViewById(ResourceUtil.getIdByReflection(GlobalContextHolder.get(), "id", "payment_guide_scroll_view"));
        View container = view.findViewById(ResourceUtil.getIdByReflection(GlobalContextHolder.get(), "id", "payment_guide_content_container"));
        // Posted so that the check runs after the scroll view has been laid out. Before layout,
        // canScrollVertically cannot reflect the real content height.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // When the content cannot scroll further down it fits on screen, and the container
                // is centred both ways so the buttons move up instead of sitting at the bottom.
                if (!scrollView.canScrollVertically(1)) {
                    FrameLayout.LayoutParams containerLayoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
                    containerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    container.setLayoutParams(containerLayoutParams);
                }
            }
        });

        LinearLayout typeBtnContainer = view.findViewById(ResourceUtil.getIdByReflection(GlobalContextHolder.get(), "id", "guide_type_btn_container"));
        // One LayoutParams instance is shared by every link button: 172dp wide, with the height
        // wrapping the text.
        LinearLayout.LayoutParams typeBtnLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(GlobalContextHolder.get(), 172), ViewGroup.LayoutParams.WRAP_CONTENT);


        List<PaymentGuideInfo.LinksInfo> linksInfoList = guideInfo.getLinksInfoList();
        // Buttons are added in list order. An empty list leaves the container empty, so only the
        // close button remains.
        for (int i = 0; i < linksInfoList.size(); i++) {
            PaymentGuideInfo.LinksInfo linksInfo = linksInfoList.get(i);
            TextView guideBtn = new TextView(view.getContext());
            guideBtn.setText(linksInfo.getType());
            guideBtn.setBackground(view.getResources().getDrawable(ResourceUtil.getIdByReflection(GlobalContextHolder.get(), "drawable", "payment_guide_btn_bg")));
            guideBtn.setTextColor(Color.parseColor("#FFD78F"));
            guideBtn.setTextSize(19);
            guideBtn.setGravity(Gravity.CENTER);
            guideBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 上报引导按钮点击情况
                    Map<String, String> paramsMap = new ArrayMap<>();
                    // Each listener captures its own linksInfo from this iteration, so the tap
                    // reports that entry's type, link and webview.
                    paramsMap.put("type", linksInfo.getType());
                    BranelinSDKEvents.logCustomEvent("Tap_Boot", paramsMap);
                    ((OnGuideListener) listener).onGuide(linksInfo.getLink(), linksInfo.getWebview());
                    // The popup closes only after the event is logged and the listener is called.
                    dismissNoFallback();
                }
            });
            typeBtnContainer.addView(guideBtn, typeBtnLayoutParams);
        }
    }
}
