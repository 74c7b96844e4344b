/*
 * Stand-in for an ad AppLovin MAX served: its format, ad unit, the network that filled it, that
 * network's placement and the revenue of its impression (USD). The stand-in's ads are made from
 * the request (format and ad unit); the filling network and revenue are the stand-in's settings
 * {@link #fillNetwork} and {@link #fillRevenue}, which a run may change.
 */
package com.applovin.mediation;

public class MaxAd {
    /** The network the stand-in's ads report as having filled them. */
    public static volatile String fillNetwork = "AppLovin";
    /** The revenue (USD) of each impression of the stand-in's ads. */
    public static volatile double fillRevenue = 0.0015;

    private final MaxAdFormat format;
    private final String adUnitId;
    private final String networkName;
    private final String networkPlacement;
    private final double revenue;

    public MaxAd(MaxAdFormat format, String adUnitId, String networkName, String networkPlacement, double revenue) {
        this.format = format;
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.networkPlacement = networkPlacement;
        this.revenue = revenue;
    }

    /** An ad for the given request, filled by the stand-in's network setting. */
    public static MaxAd fill(MaxAdFormat format, String adUnitId) {
        return new MaxAd(format, adUnitId, fillNetwork, fillNetwork.toLowerCase() + "_" + adUnitId, fillRevenue);
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    public double getRevenue() {
        return revenue;
    }

    @Override
    public String toString() {
        return format + " " + adUnitId + " by " + networkName + "/" + networkPlacement + " revenue " + revenue;
    }
}
