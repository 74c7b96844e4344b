/*
 * Stand-in for AppLovin MAX's native ad view. Made with a binder, it inflates the game's layout
 * and, once an ad is rendered into it, shows the ad's title, body, advertiser, an icon, a media
 * panel and the call to action in the bound views. Made by the loader itself (template ads), it is
 * a plain panel with the ad's text. A tap on a rendered view reports a click to the loader.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;
    private Runnable onShown;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
    }

    /** A template view: the loader renders the ad into a panel of its own. */
    MaxNativeAdView(Context context) {
        super(context);
        this.binder = null;
        setBackgroundColor(Color.rgb(0x15, 0x65, 0xc0));
    }

    void render(MaxAd ad, OnClickListener onClick, Runnable onShown) {
        String title = "MAX native " + ad.getAdUnitId();
        String body = "A " + ad.getFormat().getDisplayName().toLowerCase() + " ad filled by " + ad.getNetworkName();
        if (binder == null) {
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.WHITE);
            text.setPadding(16, 32, 16, 32);
            text.setText(title + "\n" + body);
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            setText(binder.titleTextViewId, title);
            setText(binder.bodyTextViewId, body);
            setText(binder.advertiserTextViewId, ad.getNetworkName());
            setText(binder.callToActionButtonId, "Install");
            View icon = findViewById(binder.iconImageViewId);
            if (icon instanceof ImageView) {
                ((ImageView) icon).setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.rgb(0xf9, 0xa8, 0x25)));
            }
            View media = findViewById(binder.mediaContentViewGroupId);
            if (media instanceof ViewGroup) {
                View panel = new View(getContext());
                panel.setBackgroundColor(Color.rgb(0x6a, 0x1b, 0x9a));
                ((ViewGroup) media).removeAllViews();
                ((ViewGroup) media).addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (media != null) {
                media.setBackgroundColor(Color.rgb(0x6a, 0x1b, 0x9a));
            }
        }
        setOnClickListener(onClick);
        this.onShown = onShown;
        if (isAttachedToWindow()) {
            shown();
        }
    }

    private void setText(int id, String text) {
        View view = id == 0 ? null : findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        shown();
    }

    private void shown() {
        Runnable r = onShown;
        onShown = null;
        if (r != null) {
            r.run();
        }
    }
}
