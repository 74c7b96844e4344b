/*
 * Stand-in for the parameters AppLovin MAX starts an adapter with; the callers read none of them.
 */
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterInitializationParameters {
}
