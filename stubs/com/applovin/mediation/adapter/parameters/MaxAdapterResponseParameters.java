/*
 * Stand-in for the parameters AppLovin MAX hands an adapter for one ad: the custom network's
 * placement id.
 */
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterResponseParameters {
    String getThirdPartyAdPlacementId();
}
