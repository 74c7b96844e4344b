/*
 * The game's listener for web interact ads (BraneLinSDK.setInteractAdListener). JDInteractWebView
 * reports the page's life: it appears, starts loading, is shown or fails, is reloaded from the
 * retry page, and closes.
 */
package com.branelin.interact;

import com.IPublic;
import com.branelin.BranelinAdInfo;

public interface BraneLinInteractAdListener extends IPublic {
    void interactAdDidAppear(String gameEntry, BranelinAdInfo adInfo);

    void interactAdStartLoading(String gameEntry, BranelinAdInfo adInfo);

    void interactAdDidShow(String gameEntry, BranelinAdInfo adInfo);

    void interactAdDidFailToShow(String gameEntry, BranelinAdInfo adInfo);

    void interactAdReload(String gameEntry, BranelinAdInfo adInfo);

    void interactAdDidClose(String gameEntry, BranelinAdInfo adInfo);
}
