/*
 * Reports one ad impression with its ImpressionData to the ads log (the "AdImpression" event).
 * Without impression data only the ad unit is reported.
 */
package com.lansania.network;

import com.jlog.LManager;

import java.util.HashMap;
import java.util.Map;

public class SingleImpression {
    private final String mAdUnitId;
    private final ImpressionData mImpressionData;

    public SingleImpression(String adUnitId, ImpressionData impressionData) {
        mAdUnitId = adUnitId;
        mImpressionData = impressionData;
    }

    public void sendImpression() {
        Map<String, Object> params = new HashMap<>();
        params.put("adunit_id", mAdUnitId);
        if (mImpressionData != null) {
            params.put("network", mImpressionData.getNetworkName());
            params.put("placement_id", mImpressionData.getPlacementId());
            params.put("price", mImpressionData.getPrice());
        }
        LManager.logEvent("AdImpression", params);
    }
}
