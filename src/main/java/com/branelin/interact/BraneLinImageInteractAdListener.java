/*
 * The game's listener for image interact ads (BraneLinSDK.setImageInteractListener). The SDK loads
 * the picture and hands the game an ImageView of the requested size to place; a tap on it is
 * reported before the ad's web page opens.
 */
package com.branelin.interact;

import android.util.Size;
import android.widget.ImageView;

import com.IPublic;
import com.branelin.BranelinAdInfo;

public interface BraneLinImageInteractAdListener extends IPublic {
    void imageInteractDidLoad(ImageView imageView, Size size, String gameEntry, BranelinAdInfo adInfo);

    void imageInteractDidLoadFailedForEntry(String gameEntry, Size size, int errorCode, String errorMsg);

    void imageInteractDidTap(ImageView imageView, Size size, String gameEntry, BranelinAdInfo adInfo);
}
