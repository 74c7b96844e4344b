/*
 * Shows the logged-in config notice as a charge-platform tip over the host view, using its own
 * layout and a bundled background drawable. showLoggedConfigView does nothing when the core holds
 * no config bean. Otherwise it fills image, title, text and button from the bean, adds the overlay
 * and logs that it was viewed. The close icon removes the overlay and logs the close. The confirm
 * button logs a tap and opens the link without closing the overlay.
 */
package com.valderia.ui.oversea;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valderia.core.utils.view.UrlImageView;
import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.commond.task.CmdLoggedConfig;
import com.branelin.sdk.purchase.web.WebViewActivity;

import java.util.HashMap;

public class WoJuChargePlatformTipViewUI extends BaseTopOnClickUI {

    public WoJuChargePlatformTipViewUI(BaseView baseView) {
        super(baseView);
    }

    @Override
    public View getLayout() {
        return View.inflate(getActivity(), R.layout.uicore_woju_oversea_charge_platorm_tip_view, null);
    }

    @Override
    public void showLoggedConfigView() {

        CmdLoggedConfig.LoggedConfigBean loggedConfigBean = BranelinSDKCore.getInstance().getMloggedConfigBean();

        if(loggedConfigBean != null) {
            View loggedConfigView = getLayout();

            // Consuming all touches keeps the overlay modal: nothing under it receives taps while
            // it is shown.
            loggedConfigView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            ImageView img_close =
                    loggedConfigView.findViewById(R.id.img_close);
            TextView tv_title =
                    loggedConfigView.findViewById(R.id.tv_title);
            UrlImageView img_bg =
                    loggedConfigView.findViewById(R.id.charge_platform_bg);
            TextView tv_content =
                    loggedConfigView.findViewById(R.id.tv_content);
            Button btn_confirm =
                    loggedConfigView.findViewById(R.id.btn_confirm);

            // A bundled background drawable is handed to setImageURL together with the remote
            // image link, unlike the top-up notice, which passes only the link.
            img_bg.setImageURL(loggedConfigBean.getImgLink(), R.drawable.ui_core_woju_oversea_charge_platform_bg, false);
            img_close.setOnClickListener(v -> {
                removeView(loggedConfigView);

                BranelinSDKEvents.logCustomEvent("Boot_screen_closed", new HashMap<String, Object>() {{
                    put("from", "icon");
                }});
            });
            String content = loggedConfigBean.getContent();
            // "\\\\n" is a regex for a backslash followed by n. For example, the stored text
            // "Hi\nthere" shows as two lines. Null or empty content skips the replacement.
            tv_content.setText(TextUtils.isEmpty(content) ? content : content.replaceAll("\\\\n", "\n"));

            try {
                // An invalid or absent theme colour makes parseColor throw; the exception is
                // ignored and the layout's colour remains.
                tv_content.setTextColor(Color.parseColor(loggedConfigBean.getThemeColor()));
            } catch (Exception e) {
            }

            btn_confirm.setText(loggedConfigBean.getBtn_txt());
            tv_title.setText(loggedConfigBean.getTitle());

            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BranelinSDKEvents.logCustomEvent("Tap_Boot", new HashMap<String, Object>() {{
                        put("type", "icon");
                    }});

                    // The bean's webview flag chooses between the in-app web activity and a system
                    // ACTION_VIEW intent. Only the intent path catches and prints failures.
                    if(loggedConfigBean.isWebview()) {
                        WebViewActivity.startActivity(getActivity(), loggedConfigBean.getLink());
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(loggedConfigBean.getLink()));
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // The view event follows addView. Both the close and confirm events in this class also
            // tag their source as "icon".
            addView(loggedConfigView);

            BranelinSDKEvents.logCustomEvent("Boot_screen_view", new HashMap<String, Object>() {{
                put("from", "icon");
            }});
        }

    }
}
