/*
 * Stand-in for ThinkingData's TDAnalytics: keeps every call it is given (init, account login and
 * logout, tracked events, super and user properties) as text lines in {@link #received}, so a run
 * can print what the Thinking sink got. Super properties are kept so getSuperProperties answers
 * what was set.
 */
package cn.thinkingdata.analytics;

import cn.thinkingdata.analytics.model.TDFirstEventModel;
import cn.thinkingdata.analytics.model.TDOverWritableEventModel;
import cn.thinkingdata.analytics.model.TDUpdatableEventModel;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class TDAnalytics {
    /**
     * This list exists only in this stub. The real SDK keeps no such record and reports its calls
     * to its own receiver.
     */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private static JSONObject superProperties = new JSONObject();
    private static TDDynamicSuperPropertiesHandler dynamicHandler;

    public interface TDDynamicSuperPropertiesHandler {
        JSONObject getDynamicSuperProperties();
    }

    private TDAnalytics() {
    }

    public static void init(TDConfig config) {
        received.add("init " + config);
    }

    public static void login(String accountId) {
        received.add("login " + accountId);
    }

    public static void logout() {
        received.add("logout");
    }

    public static void track(String eventName, JSONObject properties) {
        // The event is recorded without the static super properties, which the ThinkingData SDK
        // merges into each tracked event; only the dynamic handler's output is appended here.
        received.add("track " + eventName + " " + properties + dynamic());
    }

    public static void track(TDFirstEventModel model) {
        received.add("track first " + model);
    }

    public static void track(TDUpdatableEventModel model) {
        received.add("track updatable " + model);
    }

    public static void track(TDOverWritableEventModel model) {
        received.add("track overwritable " + model);
    }

    public static synchronized void setSuperProperties(JSONObject properties) {
        received.add("setSuperProperties " + properties);
        try {
            for (java.util.Iterator<String> it = properties.keys(); it.hasNext(); ) {
                String key = it.next();
                superProperties.put(key, properties.get(key));
            }
        } catch (Exception ignored) {
        }
    }

    public static synchronized void unsetSuperProperty(String key) {
        received.add("unsetSuperProperty " + key);
        superProperties.remove(key);
    }

    public static synchronized void clearSuperProperties() {
        received.add("clearSuperProperties");
        superProperties = new JSONObject();
    }

    public static synchronized JSONObject getSuperProperties() {
        return superProperties;
    }

    public static void setDynamicSuperProperties(TDDynamicSuperPropertiesHandler handler) {
        received.add("setDynamicSuperProperties");
        dynamicHandler = handler;
    }

    public static void userSet(JSONObject properties) {
        received.add("userSet " + properties);
    }

    public static void userSetOnce(JSONObject properties) {
        received.add("userSetOnce " + properties);
    }

    public static void userAdd(JSONObject properties) {
        received.add("userAdd " + properties);
    }

    public static void userUnset(String... properties) {
        received.add("userUnset " + Arrays.toString(properties));
    }

    public static void userDelete() {
        received.add("userDelete");
    }

    public static void userAppend(JSONObject properties) {
        received.add("userAppend " + properties);
    }

    public static void userUniqAppend(JSONObject properties) {
        received.add("userUniqAppend " + properties);
    }

    private static String dynamic() {
        return dynamicHandler == null ? "" : " dynamic=" + dynamicHandler.getDynamicSuperProperties();
    }
}
