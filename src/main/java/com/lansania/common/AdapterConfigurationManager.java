/*
 * Starts the network adapters the ads gateway names for this game. initialize loads each adapter
 * configuration class by name (a class that is not in the app, or is not a
 * BaseAdapterConfiguration, is logged and skipped), caches the gateway's settings for it and calls
 * its initializeNetwork. Start-up does not wait for the networks: once every adapter has been
 * started the SdkInitializationListener is told on the main thread, and each network's own result
 * is only logged when it arrives.
 */
package com.lansania.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lansania.common.logging.LansaNiaLog;
import com.lansania.mobileads.LansaNiaErrorCode;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.lansania.common.logging.LansaNiaLog.SdkLogEvent.CUSTOM;
import static com.lansania.common.logging.LansaNiaLog.SdkLogEvent.ERROR;

public class AdapterConfigurationManager implements OnNetworkInitializationFinishedListener {
    private final SdkInitializationListener mSdkInitializationListener;
    private final List<BaseAdapterConfiguration> mAdapterConfigurations = new ArrayList<>();

    public AdapterConfigurationManager(SdkInitializationListener sdkInitializationListener) {
        mSdkInitializationListener = sdkInitializationListener;
    }

    public void initialize(Context context,
                           Set<String> adapterConfigurationClasses,
                           Map<String, Map<String, String>> mediatedNetworkConfigurations,
                           Map<String, Map<String, String>> requestOptions) {
        Preconditions.checkNotNull(context);
        if (adapterConfigurationClasses != null) {
            for (String className : adapterConfigurationClasses) {
                BaseAdapterConfiguration configuration;
                try {
                    Class<? extends BaseAdapterConfiguration> clazz =
                            Class.forName(className).asSubclass(BaseAdapterConfiguration.class);
                    configuration = clazz.getDeclaredConstructor().newInstance();
                } catch (ClassNotFoundException e) {
                    LansaNiaLog.log(CUSTOM, "Adapter configuration " + className + " is not in the app");
                    continue;
                } catch (Exception e) {
                    LansaNiaLog.log(ERROR, "Unable to create adapter configuration " + className, e);
                    continue;
                }
                Map<String, String> networkConfiguration = new HashMap<>();
                if (mediatedNetworkConfigurations != null && mediatedNetworkConfigurations.get(className) != null) {
                    networkConfiguration.putAll(mediatedNetworkConfigurations.get(className));
                }
                if (requestOptions != null && requestOptions.get(className) != null) {
                    networkConfiguration.putAll(requestOptions.get(className));
                }
                configuration.setCachedInitializationParameters(context, networkConfiguration);
                mAdapterConfigurations.add(configuration);
                try {
                    configuration.initializeNetwork(context, networkConfiguration, this);
                } catch (Exception e) {
                    LansaNiaLog.log(ERROR, "Adapter configuration " + className + " failed to start", e);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mSdkInitializationListener != null) {
                    mSdkInitializationListener.onInitializationFinished();
                }
            }
        });
    }

    @Override
    public void onNetworkInitializationFinished(Class<? extends BaseAdapterConfiguration> clazz, LansaNiaErrorCode errorCode) {
        LansaNiaLog.log(CUSTOM, "Network " + (clazz == null ? null : clazz.getSimpleName())
                + " initialization finished: " + errorCode);
    }

    /**
     * The started adapters' bidding tokens as JSON, {"network name":{"token":"..."}}, leaving out
     * adapters without a token; null when none has one.
     */
    public String getTokensAsJsonString(Context context) {
        JSONObject tokens = new JSONObject();
        for (BaseAdapterConfiguration configuration : mAdapterConfigurations) {
            try {
                String token = configuration.getBiddingToken(context);
                if (token != null) {
                    tokens.put(configuration.getLansaNiaNetworkName(), new JSONObject().put("token", token));
                }
            } catch (Exception e) {
                LansaNiaLog.log(ERROR, "Unable to get the bidding token of " + configuration.getClass().getName(), e);
            }
        }
        return tokens.length() == 0 ? null : tokens.toString();
    }

    /**
     * One "name: network (adapter version, network SDK version)" line part per started adapter.
     */
    public String getAdvancedBidderDetails() {
        StringBuilder details = new StringBuilder("[");
        for (BaseAdapterConfiguration configuration : mAdapterConfigurations) {
            if (details.length() > 1) {
                details.append(", ");
            }
            details.append(configuration.getClass().getSimpleName())
                    .append(": ").append(configuration.getLansaNiaNetworkName())
                    .append(" (").append(configuration.getAdapterVersion())
                    .append(", ").append(configuration.getNetworkSdkVersion()).append(")");
        }
        return details.append("]").toString();
    }
}
