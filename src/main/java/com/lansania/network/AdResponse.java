/*
 * One ad as the SDK handles it: what JDAdMasterManager's line item says about it (ad type, ad unit,
 * network, network class or placement, server extras for the network, tracker URLs, the web page,
 * image and video URLs of interact ads, size, impression data) plus what happens to it on the way
 * (the game entry it is shown for, the URL, picture and video actually used, and the sub-network,
 * placement, unit and price that a mediating network reports). Built with AdResponse.Builder;
 * Serializable, so the interact activities receive it as an intent extra.
 */
package com.lansania.network;

import com.jlog.JDThirdPartyAdInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mAdType;
    private final String mNetworkType;
    private final String mAdUnitId;
    private final String mCustomEventClassName;
    private final ArrayList<String> mVideoUrls;
    private final ArrayList<String> mImageUrls;
    private final Integer mWidth;
    private final Integer mHeight;
    private final HashMap<String, String> mServerExtras;
    private final ArrayList<String> mImpressionTrackingUrls;
    private final String mClickTrackingUrl;
    private final ImpressionData mImpressionData;

    private String mUrl;
    private String mGameEntry;
    private String mVideoUrl;
    private String mPictureUrl;
    private String mSubNetworkType;
    private String mSubPlacementId;
    private String mMediationAdUnitId;
    private String mPlacementPrice;

    private AdResponse(Builder builder) {
        mAdType = builder.adType;
        mNetworkType = builder.networkType;
        mAdUnitId = builder.adUnitId;
        mCustomEventClassName = builder.customEventClassName;
        mUrl = builder.webUrl;
        mVideoUrls = builder.videoUrls == null ? new ArrayList<String>() : new ArrayList<>(builder.videoUrls);
        mImageUrls = builder.imageUrls == null ? new ArrayList<String>() : new ArrayList<>(builder.imageUrls);
        mGameEntry = builder.gameEntry;
        mWidth = builder.width;
        mHeight = builder.height;
        mServerExtras = new HashMap<>(builder.serverExtras);
        mImpressionTrackingUrls = new ArrayList<>(builder.impressionTrackingUrls);
        mClickTrackingUrl = builder.clickTrackingUrl;
        mImpressionData = builder.impressionData;
    }

    public String getAdType() {
        return mAdType;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    /**
     * The network's custom event class for network ads; for interact ads the line item's placement.
     */
    public String getCustomEventClassName() {
        return mCustomEventClassName;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public List<String> getVideo_urls() {
        return mVideoUrls;
    }

    public List<String> getImage_urls() {
        return mImageUrls;
    }

    public String getGameEntry() {
        return mGameEntry;
    }

    public void setGameEntry(String gameEntry) {
        mGameEntry = gameEntry;
    }

    public Integer getWidth() {
        return mWidth;
    }

    public Integer getHeight() {
        return mHeight;
    }

    /**
     * The video that was chosen to play, set by the video interact.
     */
    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        mVideoUrl = videoUrl;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        mPictureUrl = pictureUrl;
    }

    public Map<String, String> getServerExtras() {
        return mServerExtras;
    }

    public List<String> getImpressionTrackingUrls() {
        return mImpressionTrackingUrls;
    }

    public String getClickTrackingUrl() {
        return mClickTrackingUrl;
    }

    public ImpressionData getImpressionData() {
        return mImpressionData;
    }

    public String getSubNetworkType() {
        return mSubNetworkType;
    }

    public void setSubNetworkType(String subNetworkType) {
        mSubNetworkType = subNetworkType;
    }

    public String getSubPlacementId() {
        return mSubPlacementId;
    }

    public void setSubPlacementId(String subPlacementId) {
        mSubPlacementId = subPlacementId;
    }

    /**
     * The ad unit id of the mediating network, as opposed to the SDK's own getAdUnitId.
     */
    public String getmAdUnitId() {
        return mMediationAdUnitId;
    }

    public void setmAdUnitId(String adUnitId) {
        mMediationAdUnitId = adUnitId;
    }

    public String getPlacementPrice() {
        return mPlacementPrice;
    }

    public void setPlacementPrice(String placementPrice) {
        mPlacementPrice = placementPrice;
    }

    /**
     * Copies what a network reports about the ad it served (sub-network, placement, its unit id and
     * price); a null info changes nothing.
     */
    public void setThirdPartyAdInfo(JDThirdPartyAdInfo adInfo) {
        if (adInfo == null) {
            return;
        }
        mSubNetworkType = adInfo.getNetworkName();
        mSubPlacementId = adInfo.getPlacementId();
        mMediationAdUnitId = adInfo.getAdUnitId();
        mPlacementPrice = adInfo.getEcpm();
    }

    public static class Builder {
        private String adType;
        private String networkType;
        private String adUnitId;
        private String customEventClassName;
        private String webUrl;
        private List<String> videoUrls;
        private List<String> imageUrls;
        private String gameEntry;
        private Integer width;
        private Integer height;
        private final Map<String, String> serverExtras = new HashMap<>();
        private final List<String> impressionTrackingUrls = new ArrayList<>();
        private String clickTrackingUrl;
        private ImpressionData impressionData;

        public Builder setAdType(String adType) {
            this.adType = adType;
            return this;
        }

        public Builder setNetworkType(String networkType) {
            this.networkType = networkType;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public Builder setCustomEventClassName(String customEventClassName) {
            this.customEventClassName = customEventClassName;
            return this;
        }

        public Builder setWebUrl(String webUrl) {
            this.webUrl = webUrl;
            return this;
        }

        public Builder setVideoUrls(List<String> videoUrls) {
            this.videoUrls = videoUrls;
            return this;
        }

        public Builder setImageUrls(List<String> imageUrls) {
            this.imageUrls = imageUrls;
            return this;
        }

        public Builder setGameEntry(String gameEntry) {
            this.gameEntry = gameEntry;
            return this;
        }

        public Builder setDimensions(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setServerExtras(Map<String, String> serverExtras) {
            this.serverExtras.clear();
            if (serverExtras != null) {
                this.serverExtras.putAll(serverExtras);
            }
            return this;
        }

        public Builder setImpressionTrackingUrls(List<String> impressionTrackingUrls) {
            this.impressionTrackingUrls.clear();
            if (impressionTrackingUrls != null) {
                this.impressionTrackingUrls.addAll(impressionTrackingUrls);
            }
            return this;
        }

        public Builder setClickTrackingUrl(String clickTrackingUrl) {
            this.clickTrackingUrl = clickTrackingUrl;
            return this;
        }

        public Builder setImpressionData(ImpressionData impressionData) {
            this.impressionData = impressionData;
            return this;
        }

        public AdResponse build() {
            return new AdResponse(this);
        }
    }
}
