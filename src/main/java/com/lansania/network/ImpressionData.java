/*
 * What one ad impression is worth and where it came from: the SDK's ad unit, the network and its
 * placement, and the line item's price (in USD). AdResponse carries it, and SingleImpression
 * reports it when a native ad is seen.
 */
package com.lansania.network;

import java.io.Serializable;

public class ImpressionData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mAdUnitId;
    private final String mNetworkName;
    private final String mPlacementId;
    private final double mPrice;

    public ImpressionData(String adUnitId, String networkName, String placementId, double price) {
        mAdUnitId = adUnitId;
        mNetworkName = networkName;
        mPlacementId = placementId;
        mPrice = price;
    }

    public String getNetworkName() {
        return mNetworkName;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public double getPrice() {
        return mPrice;
    }
}
