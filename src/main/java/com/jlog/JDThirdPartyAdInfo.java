/*
 * What a network adapter reports about the ad it served: the network (or mediated sub-network)
 * name, its placement, the adapter's ad unit id and the eCPM as text. Rewarded video adapters add
 * the running count of rewarded displays and the running revenue sum. AdResponse.setThirdPartyAdInfo
 * and NativeAd copy it onto the ad before it is logged.
 */
package com.jlog;

public class JDThirdPartyAdInfo {
    private final String networkName;
    private final String placementId;
    private final String adUnitId;
    private String ecpm;
    private String totalRewardIndex;
    private String totalEcpmSum;

    public JDThirdPartyAdInfo(String networkName, String placementId, String adUnitId) {
        this.networkName = networkName;
        this.placementId = placementId;
        this.adUnitId = adUnitId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getEcpm() {
        return ecpm;
    }

    public void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }

    public void setTotalRewardIndex(String totalRewardIndex) {
        this.totalRewardIndex = totalRewardIndex;
    }

    public void setTotalEcpmSum(String totalEcpmSum) {
        this.totalEcpmSum = totalEcpmSum;
    }

    @Override
    public String toString() {
        return "{network=" + networkName + ", placementId=" + placementId + ", adUnitId=" + adUnitId
                + ", ecpm=" + ecpm + (totalRewardIndex == null ? "" : ", totalRewardIndex=" + totalRewardIndex
                + ", totalEcpmSum=" + totalEcpmSum) + "}";
    }
}
