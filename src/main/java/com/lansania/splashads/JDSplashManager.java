/*
 * The SDK's own splash ad, served by the ads gateway as the highest-priced "splash" line item: a
 * picture, the page a tap opens, and how many seconds it stays ("duration" extra, 5 when absent).
 * init loads the picture through the shared request queue; hasSplash tells whether one is ready;
 * showSplash lays it over the game's container with a skip button and takes it down when it is
 * skipped, tapped (which opens the page in the browser) or its time has run out. A shown splash is
 * used up. Each step goes to the ads log and to adListener, the one splash listener.
 */
package com.lansania.splashads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.branelin.BraneLinSplashAdListener;
import com.jlog.JDAdAdLineItem;
import com.jlog.JDAdMasterManager;
import com.jlog.LManager;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.lansania.network.AdResponse;
import com.lansania.network.Networking;

import java.util.UUID;

public class JDSplashManager {
    private static final String TAG = "JDSplashManager--";

    public static BraneLinSplashAdListener adListener;

    /**
     * Every splash step runs on the main thread: the timeout is posted through this handler, and
     * dismiss can only cancel it through the same one.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * sAdResponse and sBitmap are set together when the picture arrives and cleared together when
     * it is shown, so hasSplash is true only between a successful load and the next showSplash.
     */
    private static AdResponse sAdResponse;
    private static Bitmap sBitmap;
    /**
     * Non-null only while a splash is on screen; dismiss uses it to act once, whichever of skip,
     * tap or timeout comes first.
     */
    private static View sSplashView;
    /**
     * The timeout of the splash now on screen; dismiss removes it so it cannot fire later.
     */
    private static Runnable sTimeout;

    public static void init(Context context, FrameLayout adContainer) {
        final JDAdAdLineItem item = JDAdMasterManager.getTopLineItem("splash");
        // A missing line item or one without a picture fails at once with NO_FILL, and no request
        // is made.
        if (item == null || item.getImage_urls().isEmpty()) {
            LManager.elog(TAG + "no splash line item");
            if (adListener != null) {
                adListener.onSplashAdLoadFailed(LansaNiaErrorCode.NO_FILL.getIntCode(), LansaNiaErrorCode.NO_FILL.toString());
            }
            return;
        }
        final AdResponse adResponse = JDAdMasterManager.buildAdResponse(item, null);
        // Only the first picture URL of the line item is loaded.
        final String imageUrl = item.getImage_urls().get(0);
        LManager.LansaniaStartLoadAd("splash", item.getAdunitId(), UUID.randomUUID().toString().replace("-", ""), adResponse);
        // Volley's ImageRequest treats a maximum width and height of 0 as no limit, so the picture
        // keeps its full size; RGB_565 drops alpha and uses two bytes a pixel.
        Networking.getRequestQueue(context).add(new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                sBitmap = bitmap;
                sAdResponse = adResponse;
                adResponse.setPictureUrl(imageUrl);
                LManager.LansaniaSuccLoadAd("splash", item.getAdunitId(), adResponse);
                if (adListener != null) {
                    adListener.onSplashAdLoaded(LManager.getAdInfo(adResponse));
                }
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The status is -1 when there was no HTTP response at all, such as on a timeout.
                // The listener gets this code, while the ads log always records NO_FILL.
                int code = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                LManager.LansaniaFailLoadAd("splash", item.getAdunitId(), LansaNiaErrorCode.NO_FILL, 1);
                if (adListener != null) {
                    adListener.onSplashAdLoadFailed(code, "splash image error: " + error);
                }
            }
        }));
    }

    public static boolean hasSplash() {
        return sBitmap != null && sAdResponse != null;
    }

    public static void showSplash(final Context context, final FrameLayout adContainer) {
        // Showing with no loaded splash, or with no container, is reported through
        // onSplashAdLoadFailed, not through a separate show error.
        if (!hasSplash() || adContainer == null) {
            LManager.elog(TAG + "no splash ready");
            if (adListener != null) {
                adListener.onSplashAdLoadFailed(LansaNiaErrorCode.NO_FILL.getIntCode(), LansaNiaErrorCode.NO_FILL.toString());
            }
            return;
        }
        final AdResponse adResponse = sAdResponse;
        FrameLayout splash = new FrameLayout(context);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(sBitmap);
        splash.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView skip = new TextView(context);
        skip.setText("Skip");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(Color.argb(128, 0, 0, 0));
        skip.setPadding(24, 12, 24, 12);
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        skipParams.setMargins(0, 24, 24, 0);
        splash.addView(skip, skipParams);
        // The ready picture is cleared before the view goes up, so the splash is used up. A second
        // showSplash call reports NO_FILL until init loads a new picture.
        sBitmap = null;
        sAdResponse = null;
        sSplashView = splash;
        adContainer.addView(splash, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LManager.LansaniaStartPlayAd("splash", adResponse.getAdUnitId(), null, adResponse);
        if (adListener != null) {
            adListener.onSplashAdShown(LManager.getAdInfo(adResponse));
        }

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(adResponse);
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LManager.LansaNiaClickAd("splash", adResponse.getAdUnitId(), null, adResponse);
                if (adListener != null) {
                    adListener.onSplashAdClicked(LManager.getAdInfo(adResponse));
                }
                // A tap opens the page only when the URL is non-empty; either way the splash is
                // then taken down.
                if (adResponse.getUrl() != null && !adResponse.getUrl().isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adResponse.getUrl()));
                    // NEW_TASK lets the browser start even when the context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                dismiss(adResponse);
            }
        });
        // When the duration extra is absent or not a number, parseInt throws and 5 seconds stay.
        // For example, "3" gives 3, which becomes 3000 ms.
        int seconds = 5;
        try {
            seconds = Integer.parseInt(adResponse.getServerExtras().get("duration"));
        } catch (Exception ignored) {
        }
        sTimeout = new Runnable() {
            @Override
            public void run() {
                dismiss(adResponse);
            }
        };
        // Multiplying by 1000L does the sum in long, so a large duration cannot overflow int
        // milliseconds.
        sHandler.postDelayed(sTimeout, seconds * 1000L);
    }

    private static void dismiss(AdResponse adResponse) {
        // A second call finds no view and returns. For example, a tap that already dismissed the
        // splash leaves nothing for the timeout to do.
        if (sSplashView == null) {
            return;
        }
        // Cancels the pending timeout so it cannot fire after a skip or tap.
        sHandler.removeCallbacks(sTimeout);
        // The view is removed only if it is still attached to a parent.
        if (sSplashView.getParent() instanceof ViewGroup) {
            ((ViewGroup) sSplashView.getParent()).removeView(sSplashView);
        }
        sSplashView = null;
        // The close is written to the ads log before the game's listener hears of it.
        LManager.closePlayAd("splash", adResponse.getAdUnitId(), null, adResponse);
        if (adListener != null) {
            adListener.onSplashAdDismissed(LManager.getAdInfo(adResponse));
        }
    }
}
