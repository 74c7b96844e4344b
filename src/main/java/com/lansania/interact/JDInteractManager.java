/*
 * Entry point for interact ads. It holds the listeners set by the host app, decides whether a game
 * entry has an eligible line item, and turns the first suitable one into an AdResponse. Depending
 * on the ad type, it builds an image ad, starts the video activity or opens the web page directly.
 * The image listener is passed on at that moment and the video activity reads its listener in
 * onCreate, so both must be set before showInteract. Web pages always open through the static
 * webViewActivity, which the image and video ads share.
 */
package com.lansania.interact;

import android.content.Context;
import android.content.Intent;
import android.util.Size;

import com.lansania.network.AdResponse;
import com.jlog.JDAdAdLineItem;
import com.jlog.JDAdMasterManager;
import com.jlog.LManager;
import com.valderia.core.config.GlobalContextHolder;
import com.branelin.interact.BraneLinImageInteractAdListener;
import com.branelin.interact.BraneLinInteractAdListener;
import com.branelin.interact.BraneLinVideoInteractListener;

import java.util.ArrayList;
import java.util.List;

public class JDInteractManager {
    private BraneLinInteractAdListener mListener;
    private BraneLinImageInteractAdListener imageInteractAdListener;
    private BraneLinVideoInteractListener videoInteractListener;

    /**
     * Holder idiom: the singleton is created once, on the first getInstance call.
     */
    private static class Instance {
        static JDInteractManager instance = new JDInteractManager();
    }

    public static JDInteractManager getInstance() {
        return Instance.instance;
    }

    public void setInteractAdListener(BraneLinInteractAdListener listener) {
        this.mListener = listener;
    }

    public BraneLinInteractAdListener getmListener() {
        return mListener;
    }

    public void setImageInteractAdListener(BraneLinImageInteractAdListener listener) {
        this.imageInteractAdListener = listener;
    }

    public void setVideoInteractListener(BraneLinVideoInteractListener listener) {
        this.videoInteractListener = listener;
    }

    public BraneLinVideoInteractListener getVideoInteractListener() {
        return videoInteractListener;
    }

    /**
     * Returns false for entries in the forbidden set without querying line items. Otherwise it is
     * true exactly when at least one sorted line item exists for the entry, type and size.
     */
    public boolean hasInteract(String gameEntry, String adType, Size size) {
        boolean hasInteract = false;
        if (JDAdMasterManager.entrysForbid.contains(gameEntry)) {
            return false;
        }
        List<JDAdAdLineItem> allSortInteractAdLineItems = JDAdMasterManager.getAllSortInteractAdLineItems(gameEntry, adType, size);
        if (allSortInteractAdLineItems.size() > 0) {
            hasInteract = true;
        }
        return hasInteract;
    }

    public void showInteract(String gameEntry, String adType, Size size, boolean isExternalWeb) {
        if (!hasInteract(gameEntry, adType, size)) return;

        // The sorted list is fetched again and narrowed to the suitable items; only the first
        // suitable item is shown.
        ArrayList<JDAdAdLineItem> allSortInteractAdLineItemsToReturn = JDAdMasterManager.getSuitableInteractLineItemsToReturn(gameEntry,
                JDAdMasterManager.getAllSortInteractAdLineItems(gameEntry, adType, size));
        if (null == allSortInteractAdLineItemsToReturn || allSortInteractAdLineItemsToReturn.isEmpty()) {
            return;
        }
        JDAdAdLineItem jdAdLineItem = allSortInteractAdLineItemsToReturn.get(0);
        AdResponse.Builder builder = new AdResponse.Builder();
        builder.setNetworkType(jdAdLineItem.getNetwork())
                .setAdType(adType)
                .setAdUnitId(jdAdLineItem.getAdunitId())
                .setCustomEventClassName(jdAdLineItem.getPlacementid())
                .setWebUrl(jdAdLineItem.getUrl())
                .setVideoUrls(jdAdLineItem.getVideo_urls())
                .setImageUrls(jdAdLineItem.getImage_urls())
                .setGameEntry(gameEntry);
        // Only image ads take the line item's size as the response dimensions.
        if ("imageInteract".equals(adType)) {
            builder.setDimensions(jdAdLineItem.getSize().getWidth(), jdAdLineItem.getSize().getHeight());
        }
        AdResponse adResponse = builder.build();
        switch (adType) {
            case "imageInteract":
                // The constructor starts the image load itself, and results reach the caller only
                // through imageInteractAdListener.
                new LansaNiaImageInteract(adResponse, imageInteractAdListener, isExternalWeb);
                break;
            case "interact":
                webViewActivity(adResponse, isExternalWeb);
                break;
            case "videoInteract":
                Context context = GlobalContextHolder.get();
                Intent intent = new Intent();
                intent.setClass(context, LansaNiaVideoInteract.class);
                intent.putExtra("adResponse", adResponse);
                intent.putExtra("isExternalWeb", isExternalWeb);
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, and the global context is used here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            default:
                // Unknown types are only logged; nothing is shown and no listener is called.
                LManager.elog("JDInteractManager showInteract adType is no incorrect");
                break;
        }
    }

    /**
     * Opens a given web ad without any line-item lookup. The ad unit id doubles as the game entry,
     * and there are no image or video URLs.
     */
    public void showWebInteractAd(String adUrl, String adUnitId, boolean isExternalWeb, String networkType, String customEventClassName) {
        AdResponse.Builder builder = new AdResponse.Builder();
        AdResponse adResponse = builder.setNetworkType(networkType)
                .setAdType("interact")
                .setAdUnitId(adUnitId)
                .setCustomEventClassName(customEventClassName)
                .setWebUrl(adUrl)
                .setVideoUrls(null)
                .setImageUrls(null)
                .setGameEntry(adUnitId)
                .build();
        webViewActivity(adResponse, isExternalWeb);
    }


    /**
     * The AdResponse travels as an intent extra, the same form the video activity reads back with
     * getSerializableExtra. The game entry is also sent separately as "entrance".
     */
    public static void webViewActivity(AdResponse adResponse, boolean isExternalWeb) {
        Context context = GlobalContextHolder.get();
        Intent intent = new Intent();
        intent.setClass(context, JDInteractWebView.class);
        intent.putExtra("adResponse", adResponse);
        intent.putExtra("entrance", adResponse.getGameEntry());
        intent.putExtra("isExternalWeb", isExternalWeb);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
