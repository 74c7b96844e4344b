/*
 * Base of a network adapter's configuration class (the ads gateway names these classes and their
 * settings, and AdapterConfigurationManager starts them). A subclass reports its versions and
 * network name and starts its network SDK in initializeNetwork. The settings the gateway gave for
 * the adapter are cached in the app's preferences, so an adapter can start from them before the
 * gateway has answered in a later session.
 */
package com.lansania.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAdapterConfiguration {
    private static final String PREFERENCES_NAME = "lansania_adapter_configurations";

    public abstract String getAdapterVersion();

    public abstract String getBiddingToken(Context context);

    public abstract String getLansaNiaNetworkName();

    public abstract String getNetworkSdkVersion();

    public abstract void initializeNetwork(Context context, Map<String, String> configuration,
                                           OnNetworkInitializationFinishedListener listener);

    /**
     * The settings last cached for this adapter class; empty when none were cached.
     */
    public Map<String, String> getCachedInitializationParameters(Context context) {
        Map<String, String> parameters = new HashMap<>();
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String prefix = getClass().getName() + ":";
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
                parameters.put(entry.getKey().substring(prefix.length()), (String) entry.getValue());
            }
        }
        return parameters;
    }

    /**
     * Replaces the cached settings of this adapter class with the given ones.
     */
    public void setCachedInitializationParameters(Context context, Map<String, String> parameters) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String prefix = getClass().getName() + ":";
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                editor.putString(prefix + entry.getKey(), entry.getValue());
            }
        }
        editor.apply();
    }
}
