/*
 * Shows an image interact ad. The constructor copies the fields it needs from an AdResponse and at
 * once starts loading one picture through the shared Volley request queue. The picture is chosen
 * by rotating through the ad's image URLs: a comma-separated list of URLs already shown is stored
 * per placement, so repeated shows cycle through the set. On success an ImageView goes to the
 * listener, and a tap on it reports the click and opens the ad's web page. On failure the listener
 * gets a status code and a message.
 */
package com.lansania.interact;

import android.graphics.Bitmap;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;

import com.lansania.network.AdResponse;
import com.lansania.network.Networking;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.jlog.JDAdMasterManager;
import com.jlog.LManager;
import com.valderia.core.config.GlobalContextHolder;
import com.branelin.BranelinAdInfo;
import com.branelin.interact.BraneLinImageInteractAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class LansaNiaImageInteract {
    private String placementId;
    private List<String> imgUrl = new ArrayList<>();
    private ImageView imageView;
    private Size size;
    private RequestQueue queue;
    private BraneLinImageInteractAdListener imageInteractAdListener;
    private AdResponse adResponse;
    private BranelinAdInfo branelinAdInfo;
    private boolean isExternalWeb;
    public LansaNiaImageInteract(AdResponse adResponse, BraneLinImageInteractAdListener imagInteractAdListener, boolean isExternalWeb) {
        this.isExternalWeb = isExternalWeb;
        this.adResponse = adResponse;
        imgUrl = adResponse.getImage_urls();
        this.imageInteractAdListener = imagInteractAdListener;
        placementId = adResponse.getCustomEventClassName();
        // The size comes from the response dimensions, which JDInteractManager sets only for the
        // imageInteract type.
        size = new Size(adResponse.getWidth(), adResponse.getHeight());
        branelinAdInfo = new BranelinAdInfo(adResponse.getNetworkType(), placementId, adResponse.getAdUnitId());
        queue = Networking.getRequestQueue(GlobalContextHolder.get());
        // Called last because its callbacks read the listener, size, ad info and web flag assigned
        // above.
        questImage();
    }

    /**
     * Precondition: the response holds at least one image URL, or get(0) below throws
     * IndexOutOfBoundsException. Example with URLs [a,b,c] and stored "a,b": the available list
     * becomes [c], c is loaded, and the stored list becomes "a,b,c".
     */
    private void questImage() {

        List<String> availableImagUrls = new ArrayList<>();
        String previousImgUrl = JDAdMasterManager.getStringFromSharedPreferences("imageInteract_" + placementId, "");
        List<String> previousUrls = new ArrayList<>();
        if (!previousImgUrl.isEmpty()) {
            previousUrls = new ArrayList<>(Arrays.asList(previousImgUrl.split(",")));
        }
        for (String imgUrl : imgUrl) {
            if (!previousUrls.contains(imgUrl)) {
                availableImagUrls.add(imgUrl);
            }
        }
        // Once every URL has been shown, all of them are eligible again and the first one in
        // response order is picked.
        if (availableImagUrls.isEmpty()) {
            availableImagUrls.addAll(imgUrl);
        }
        // The first eligible URL is requested and decoded as RGB_565, which has no alpha channel
        // and uses two bytes per pixel.
        ImageRequest request = new ImageRequest(availableImagUrls.get(0),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // The view is created on the global context, not an Activity, and the
                        // caller places it on screen from the didLoad callback.
                        imageView = new ImageView(GlobalContextHolder.get());
                        imageView.setImageBitmap(bitmap);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (imageInteractAdListener != null) {
                                    imageInteractAdListener.imageInteractDidTap(imageView, size, adResponse.getGameEntry(), branelinAdInfo);
                                }
                                LManager.LansaNiaClickAd(adResponse.getAdType(), adResponse.getAdUnitId(), adResponse.getGameEntry(), adResponse);
                                JDInteractManager.webViewActivity(adResponse, isExternalWeb);
                            }
                        });
                        if (imageInteractAdListener != null) {
                            imageInteractAdListener.imageInteractDidLoad(imageView, size, adResponse.getGameEntry(), branelinAdInfo);
                        }
                        // Records which URL actually loaded, so the success log on this response
                        // carries it.
                        adResponse.setPictureUrl(availableImagUrls.get(0));
                        LManager.LansaniaSuccLoadAd(adResponse.getAdType(), adResponse.getAdUnitId(), adResponse);
                    }
                }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Without a network response, such as no connection, the code is -1 and the
                // message is the fixed "netWork error". Otherwise they are the HTTP status and the
                // raw response body.
                int code = (volleyError.networkResponse != null) ? volleyError.networkResponse.statusCode : -1;
                String errorMessage = (volleyError.networkResponse != null) ? new String(volleyError.networkResponse.data) : "netWork error";
                if (imageInteractAdListener != null) {
                    imageInteractAdListener.imageInteractDidLoadFailedForEntry(adResponse.getGameEntry(), size, code, errorMessage);
                }
                LManager.interactFailLoadAd(adResponse, errorMessage);
                LManager.interactAdapterError(adResponse, errorMessage, code);
            }
        });

        // add only enqueues the request; the callbacks run later, after the rotation state below
        // has already been saved.
        queue.add(request);

        String requestId = UUID.randomUUID().toString().replaceAll("-", "");
        LManager.LansaniaStartLoadAd(adResponse.getAdType(), adResponse.getAdUnitId(), requestId, adResponse);
        // When the stored list is as long as the URL list, the cycle restarts. With [a,b,c] and
        // stored "a,b,c", a is picked, the list is cleared, and "a" alone is saved.
        if (previousUrls.size() >= imgUrl.size()) {
            previousUrls.clear();
        }
        previousUrls.add(availableImagUrls.get(0));
        // List.toString gives "[a, b]". Dropping the brackets and all whitespace yields "a,b", the
        // same format that is split on commas above.
        String str = previousUrls.toString();
        str = str.substring(1, str.length() - 1).replaceAll("\\s", "");
        JDAdMasterManager.saveToSharedPreferences("imageInteract_" + placementId, str);
    }


}
