/*
 * What LansaNia.initializeSdk starts the ad SDK with: one ad unit id of the game (for the log),
 * the log level, whether legitimate interest may be used for personal data, the network adapter
 * configuration classes to start and the settings the ads gateway gave for each of them. Built
 * with SdkConfiguration.Builder; JDAdMasterManager builds one from the gateway's answer.
 */
package com.lansania.common;

import com.lansania.common.logging.LansaNiaLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SdkConfiguration {
    private final String mAdUnitId;
    private final LansaNiaLog.LogLevel mLogLevel;
    private final boolean mLegitimateInterestAllowed;
    private final Set<String> mAdapterConfigurationClasses;
    private final Map<String, Map<String, String>> mMediatedNetworkConfigurations;
    private final Map<String, Map<String, String>> mLansaNiaRequestOptions;

    private SdkConfiguration(Builder builder) {
        mAdUnitId = builder.adUnitId;
        mLogLevel = builder.logLevel;
        mLegitimateInterestAllowed = builder.legitimateInterestAllowed;
        mAdapterConfigurationClasses = Collections.unmodifiableSet(new LinkedHashSet<>(builder.adapterConfigurationClasses));
        mMediatedNetworkConfigurations = Collections.unmodifiableMap(new HashMap<>(builder.mediatedNetworkConfigurations));
        mLansaNiaRequestOptions = Collections.unmodifiableMap(new HashMap<>(builder.requestOptions));
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public LansaNiaLog.LogLevel getLogLevel() {
        return mLogLevel;
    }

    public boolean getLegitimateInterestAllowed() {
        return mLegitimateInterestAllowed;
    }

    public Set<String> getAdapterConfigurationClasses() {
        return mAdapterConfigurationClasses;
    }

    public Map<String, Map<String, String>> getMediatedNetworkConfigurations() {
        return mMediatedNetworkConfigurations;
    }

    public Map<String, Map<String, String>> getLansaNiaRequestOptions() {
        return mLansaNiaRequestOptions;
    }

    public static class Builder {
        private final String adUnitId;
        private LansaNiaLog.LogLevel logLevel = LansaNiaLog.LogLevel.INFO;
        private boolean legitimateInterestAllowed;
        private final Set<String> adapterConfigurationClasses = new LinkedHashSet<>();
        private final Map<String, Map<String, String>> mediatedNetworkConfigurations = new HashMap<>();
        private final Map<String, Map<String, String>> requestOptions = new HashMap<>();

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withLogLevel(LansaNiaLog.LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        /**
         * Adds a network adapter configuration class, with the settings the gateway gave for it.
         */
        public Builder withMediatedNetworkConfiguration(String adapterConfigurationClass, Map<String, String> configuration) {
            adapterConfigurationClasses.add(adapterConfigurationClass);
            mediatedNetworkConfigurations.put(adapterConfigurationClass, configuration);
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(this);
        }
    }
}
