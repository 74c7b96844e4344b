/*
 * Builds a full-screen notice from the logged-in config bean held by the core and adds it to the
 * host view. showLoggedConfigView does nothing when the bean is null. Otherwise it fills the
 * inflated layout's image, title, text and button, adds the overlay and logs a view event. The
 * close icon removes the overlay. The confirm button opens the configured link and leaves the
 * overlay in place.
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

public class TopOnClickUI extends BaseTopOnClickUI {

    public TopOnClickUI(BaseView baseView) {
        super(baseView);
    }

    @Override
    public View getLayout() {
        return View.inflate(getActivity(), R.layout.oversea_top_up, null);
    }

    @Override public void showLoggedConfigView() {
        CmdLoggedConfig.LoggedConfigBean loggedConfigBean = BranelinSDKCore.getInstance().getMloggedConfigBean();

        if(loggedConfigBean != null) {
            View loggedConfigView = getLayout();

            // Returning true consumes every touch on the overlay, so taps never reach the views
            // beneath it.
            loggedConfigView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            ImageView img_close =
                    loggedConfigView.findViewById(R.id.oversea_top_up_iv0);
            TextView tv_title =
                    loggedConfigView.findViewById(R.id.oversea_top_up_tv0);
            UrlImageView img_bg =
                    loggedConfigView.findViewById(R.id.oversea_top_up_url_iv0);
            TextView tv_content =
                    loggedConfigView.findViewById(R.id.oversea_top_up_tv1);
            Button btn_confirm =
                    loggedConfigView.findViewById(R.id.oversea_top_up_btn0);

            img_bg.setImageURL(loggedConfigBean.getImgLink());
            img_close.setOnClickListener(v -> {
                // Removal uses the same view instance that addView received below, so only this
                // overlay is taken down.
                removeView(loggedConfigView);

                BranelinSDKEvents.logCustomEvent("Boot_screen_closed", new HashMap<String, Object>() {{
                    put("from", "icon");
                }});
            });
            String content = loggedConfigBean.getContent();
            // The regex "\\\\n" matches a literal backslash followed by n, so a config text
            // holding the two characters \n becomes a real line break. Null or empty content is
            // set as it is, so replaceAll is never called on it.
            tv_content.setText(TextUtils.isEmpty(content) ? content : content.replaceAll("\\\\n", "\n"));

            try {
                // Color.parseColor throws on an unknown or malformed colour. The failure is
                // swallowed, so the layout's own text colour stays.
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

                    // isWebview picks the in-app WebViewActivity. Otherwise an ACTION_VIEW intent
                    // lets the system choose a handler, and a failure such as no app able to open
                    // the link is only printed.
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

            // The view event is logged only after the overlay is added, so a null bean logs
            // nothing at all.
            addView(loggedConfigView);

            BranelinSDKEvents.logCustomEvent("Boot_screen_view", new HashMap<String, Object>() {{
                put("from", "icon");
            }});
        }
    }
}
