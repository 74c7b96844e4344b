/*
 * Describes the ad behind a callback to the game: the network that served it, the network's
 * placement id and the SDK's ad unit id. LManager.getAdInfo builds one from an AdResponse, and
 * the interact ads build one from their line item.
 */
package com.branelin;

import com.IPublic;

public class BranelinAdInfo implements IPublic {
    private final String networkType;
    private final String placementId;
    private final String adUnitId;

    public BranelinAdInfo(String networkType, String placementId, String adUnitId) {
        this.networkType = networkType;
        this.placementId = placementId;
        this.adUnitId = adUnitId;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String toString() {
        return "{networkType=" + networkType + ", placementId=" + placementId + ", adUnitId=" + adUnitId + "}";
    }
}
