/*
 * Draws a native ad into a view of the game's own layout: createAdView inflates the empty layout,
 * renderAdView fills it from the loaded ad. NativeAd passes both calls on; ads whose network
 * supplies a finished view (BaseNativeAd.getNativeAdView) are shown without a renderer.
 */
package com.lansania.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface LansaNiaAdRenderer {
    View createAdView(Context context, ViewGroup parent);

    void renderAdView(View view, BaseNativeAd ad);
}
