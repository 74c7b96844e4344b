/*
 * The game's listener for video interact ads (BraneLinSDK.setVideoInteractListener), called by
 * LansaNiaVideoInteract while it plays the video before the ad's web page.
 */
package com.branelin.interact;

import com.IPublic;
import com.branelin.BranelinAdInfo;

public interface BraneLinVideoInteractListener extends IPublic {
    void videoInteractAdDidStartPlayingVideo(String gameEntry, BranelinAdInfo adInfo);

    void videoInteractAdDidEndPlayingVideo(String gameEntry, BranelinAdInfo adInfo);

    void videoInteractDidTap(String gameEntry, BranelinAdInfo adInfo);

    void videoInteractDidPlayError(String gameEntry, BranelinAdInfo adInfo);
}
