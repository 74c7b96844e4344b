/*
 * Bridges a host Android activity to game engines and to an optional SDK core class. Outbound,
 * callBackToPlugin sends a method name and text either to Unity through UnitySendMessage or to a
 * JavaScript call on the Cocos2d-x GL thread, chosen by the shared static pluginType. Inbound,
 * each lifecycle method loads the core class by name, gets an instance from its getInstance and
 * invokes the matching method, so a missing class or method only prints a stack trace.
 * onActivityCreate stores the static activity used by the Cocos callback and the notification
 * settings, and onActivityDestroy clears it. Two helpers turn a string map or error fields into
 * JSON text.
 */
package com.valderia.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.IPublic;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.NotificationUtils;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the engine type and the stored activity are process-wide and shared
 * by all callers.
 */
public class LifeCycleBridge implements IPublic {

    /**
     * Prefix of every JavaScript expression that callBackToCocos evaluates; the method name and a
     * single-quoted argument are appended to it.
     */
    private static final String COCOS_CLASS = "window.get_mopub_callback().";

    /**
     * Unity game object that receives the two-argument callBackToUnity calls, and with them every
     * callBackToPlugin call in UNITY mode.
     */
    public static final String UNITY_CLASS = "MopubManager";

    public enum PluginType implements IPublic {
        UNITY, COCOS, NATIVE
    }

    /**
     * Starts as NATIVE, so every callBackToPlugin call is dropped until a caller assigns UNITY or
     * COCOS.
     */
    public static PluginType pluginType = PluginType.NATIVE;

    /**
     * Assigned by onActivityCreate and set back to null by onActivityDestroy; outside that window
     * the Cocos callback fails inside its try and only logs, and the notification settings call
     * receives null.
     */
    public static Activity mActivity;

    /**
     * Hands the three strings to Unity unchanged; the game object and method name must match a
     * script on the Unity side.
     */
    public static void callBackToUnity(String gameObj, String action, String text) {
        UnityPlayer.UnitySendMessage(gameObj, action, text);
    }

    public static void callBackToUnity(String action, String text) {
        callBackToUnity(UNITY_CLASS, action, text);
    }

    /**
     * JAVA 回调游戏
     */
    public static void callBackToPlugin(String methodName, String text) {
        switch (pluginType) {
            case UNITY:
                callBackToUnity(methodName, text);
                break;

            case COCOS:
                callBackToCocos(methodName, text);
                break;

            // NATIVE returns without calling anything and without an error.
            case NATIVE:
                break;
        }
    }

    /**
     * Builds one JS call: the prefix, then methodName, then ('text'). Example: methodName onLoaded
     * with text a'b\c becomes onLoaded('a\'b\\c') after the prefix, which JS reads back as a'b\c.
     */
    public static void callBackToCocos(String methodName, String text) {
        // 转义文本, 使其只能作为 JS 字符串字面量的内容
        String safeText = text == null ? null : text.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // The escaping above doubles backslashes before escaping quotes and line breaks; in the
        // other order the backslash added before a quote would itself be doubled and end the
        // literal. A null text concatenates as the word null, so JS receives the string 'null'.
        final String jsString = COCOS_CLASS + methodName + "('" + safeText + "')";
        // The cast and the posting sit in the try so a null or non-Cocos activity is logged
        // instead of thrown; the JS itself runs later on the GL thread, where Cocos2d-x evaluates
        // scripts, and errors there are outside this catch.
        try {
            ((Cocos2dxActivity) mActivity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(jsString);
                }
            });
        } catch (Exception e) {
            LogUtil.e("LifeCycleBridge", "异常：" + e.toString());
        }

    }

    /**
     * 获取在线时间
     *
     * @return 在线时间
     */
    public static long getOnlineTime() {
        return JMData.getOnlineTime();
    }

    /**
     * 设置统计的Global属性
     *
     * @param params 参数Map
     */
    public static void setEventGlobalParams(Map<String, String> params) {
        LogUtil.i("Plugin-setEventGlobalParams");
        ModuleAnalysis.setGlobalParams(params);
    }

    /**
     * 打开系统的通知设置
     */
    public static void openSystemNotificationSetting() {
        LogUtil.i("Plugin-openSystemNotificationSetting");
        // Uses the activity stored by onActivityCreate, so it gets a non-null activity only
        // between that call and onActivityDestroy.
        NotificationUtils.openSystemNotificationSetting(mActivity);
    }

    /**
     * Stores the activity first, so it is set even when the core class is absent or its call
     * throws.
     */
    public static void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        try {
            // Loaded by name at runtime; when the class is not present, ClassNotFoundException
            // lands in the catch and the event is skipped apart from the printed trace. Each
            // lifecycle method repeats this lookup on every call.
            Class<?> clazz = Class.forName("com.branelin.core.BranelinSDKCore");
            if (clazz != null) {
                Object mObject;
                Method myMethod;
                //通过类获得实例
                Method getInstance = clazz.getMethod("getInstance");
                mObject = getInstance.invoke(clazz);

                // getMethod finds public methods with exactly these parameter types; a signature
                // change on the core side throws NoSuchMethodException, which the catch swallows.
                myMethod = clazz.getMethod("onActivityCreate", Activity.class, Bundle.class);
                if (myMethod != null) {

                    // Exceptions thrown by the core method arrive wrapped in
                    // InvocationTargetException and are swallowed by the same catch, so callers
                    // never see them.
                    myMethod.invoke(clazz.cast(mObject), activity, savedInstanceState);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void onActivityStart(Activity activity) {
        try {
            Class<?> clazz = Class.forName("com.branelin.core.BranelinSDKCore");
            if (clazz != null) {
                Object mObject;
                Method myMethod;
                //通过类获得实例
                Method getInstance = clazz.getMethod("getInstance");
                mObject = getInstance.invoke(clazz);

                myMethod = clazz.getMethod("onActivityStart", Activity.class);
                if (myMethod != null) {

                    myMethod.invoke(clazz.cast(mObject), activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void onActivityResume(Activity activity) {
        try {
            Class<?> clazz = Class.forName("com.branelin.core.BranelinSDKCore");
            if (clazz != null) {
                Object mObject;
                Method myMethod;
                //通过类获得实例
                Method getInstance = clazz.getMethod("getInstance");
                mObject = getInstance.invoke(clazz);

                myMethod = clazz.getMethod("onActivityResume", Activity.class);
                if (myMethod != null) {

                    myMethod.invoke(clazz.cast(mObject), activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void onActivityPause(Activity activity) {
        try {
            Class<?> clazz = Class.forName("com.branelin.core.BranelinSDKCore");
            if (clazz != null) {
                Object mObject;
                Method myMethod;
                //通过类获得实例
                Method getInstance = clazz.getMethod("getInstance");
                mObject = getInstance.invoke(clazz);

                myMethod = clazz.getMethod("onActivityPause", Activity.class);
                if (myMethod != null) {

                    myMethod.invoke(clazz.cast(mObject), activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void onActivityStop(Activity activity) {
        try {
            Class<?> clazz = Class.forName("com.branelin.core.BranelinSDKCore");
            if (clazz != null) {
                Object mObject;
                Method myMethod;
                //通过类获得实例
                Method getInstance = clazz.getMethod("getInstance");
                mObject = getInstance.invoke(clazz);

                myMethod = clazz.getMethod("onActivityStop", Activity.class);
                if (myMethod != null) {

                    myMethod.invoke(clazz.cast(mObject), activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The two int codes are boxed by invoke's varargs and unboxed into the int parameters that
     * getMethod matched with int.class.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        try {
            Class<?> clazz = Class.forName("com.branelin.core.BranelinSDKCore");
            if (clazz != null) {
                Object mObject;
                Method myMethod;
                //通过类获得实例
                Method getInstance = clazz.getMethod("getInstance");
                mObject = getInstance.invoke(clazz);

                myMethod = clazz.getMethod("onActivityResult", Activity.class, int.class, int.class, Intent.class);
                if (myMethod != null) {

                    myMethod.invoke(clazz.cast(mObject), activity, requestCode, resultCode, intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the context produced by the core, or the argument itself when the class, method or
     * call fails; a null result from the core method is returned as null.
     */
    public static Context onActivityAttachBaseContext(Context context) {
        try {
            Class<?> clazz = Class.forName("com.branelin.core.BranelinSDKCore");
            if (clazz != null) {
                Object mObject;
                Method myMethod;
                //通过类获得实例
                Method getInstance = clazz.getMethod("getInstance");
                mObject = getInstance.invoke(clazz);

                // The second parameter is matched as primitive boolean; the false passed below is
                // boxed and unboxed to fit it.
                myMethod = clazz.getMethod("attachBaseContext", Context.class, boolean.class);
                if (myMethod != null) {

                    context = (Context) myMethod.invoke(clazz.cast(mObject), context, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context;
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        try {
            Class<?> clazz = Class.forName("com.branelin.core.BranelinSDKCore");
            if (clazz != null) {
                Object mObject;
                Method myMethod;
                //通过类获得实例
                Method getInstance = clazz.getMethod("getInstance");
                mObject = getInstance.invoke(clazz);

                myMethod = clazz.getMethod("onConfigurationChanged", Activity.class, Configuration.class);
                if (myMethod != null) {

                    myMethod.invoke(clazz.cast(mObject), activity, newConfig);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onActivityReStart(Activity activity) {

        try {
            Class<?> clazz = Class.forName("com.branelin.core.BranelinSDKCore");
            if (clazz != null) {
                Object mObject;
                Method myMethod;
                //通过类获得实例
                Method getInstance = clazz.getMethod("getInstance");
                mObject = getInstance.invoke(clazz);

                // The reflective name is onActivityRestart, spelled differently from this method;
                // the string must match the core side exactly, and a mismatch fails silently.
                myMethod = clazz.getMethod("onActivityRestart", Activity.class);
                if (myMethod != null) {

                    myMethod.invoke(clazz.cast(mObject), activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void onActivityBackPress(Activity activity) {
        try {
            Class<?> clazz = Class.forName("com.branelin.core.BranelinSDKCore");
            if (clazz != null) {
                Object mObject;
                Method myMethod;
                //通过类获得实例
                Method getInstance = clazz.getMethod("getInstance");
                mObject = getInstance.invoke(clazz);

                // Looks up onActivityBackPressed, not this method's own name, so renaming this
                // method changes nothing on the core side.
                myMethod = clazz.getMethod("onActivityBackPressed", Activity.class);
                if (myMethod != null) {

                    myMethod.invoke(clazz.cast(mObject), activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void onActivityNewIntent(Activity activity, Intent intent) {
        try {
            Class<?> clazz = Class.forName("com.branelin.core.BranelinSDKCore");
            if (clazz != null) {
                Object mObject;
                Method myMethod;
                //通过类获得实例
                Method getInstance = clazz.getMethod("getInstance");
                mObject = getInstance.invoke(clazz);

                myMethod = clazz.getMethod("onActivityNewIntent", Activity.class, Intent.class);
                if (myMethod != null) {

                    myMethod.invoke(clazz.cast(mObject), activity, intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void onActivityDestroy(Activity activity) {
        try {
            Class<?> clazz = Class.forName("com.branelin.core.BranelinSDKCore");
            if (clazz != null) {
                Object mObject;
                Method myMethod;
                //通过类获得实例
                Method getInstance = clazz.getMethod("getInstance");
                mObject = getInstance.invoke(clazz);

                myMethod = clazz.getMethod("onActivityDestroy", Activity.class);
                if (myMethod != null) {

                    myMethod.invoke(clazz.cast(mObject), activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared outside the try, so it happens even when forwarding fails, but only when the
        // destroyed activity is the stored one; later Cocos callbacks then only log.
        if (mActivity == activity) {
            mActivity = null;
        }

    }

    /**
     * Map 转 Json
     *
     * @param params map
     * @return jsonObject toString
     */
    public static String mapParamsToJson(Map<String, String> params) {

        // A null map throws inside the try and yields {}; an error part-way keeps the entries
        // already added. Example: {a=1} gives {"a":"1"}, with values kept as JSON strings.
        JSONObject jsonObject = new JSONObject();
        try {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            Map.Entry<String, String> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            LogUtil.e("MopubUnityPlugin---mapParamsToJson---parse error:" + e.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * Builds a fixed-shape error object: the three domain fields come from the arguments and the
     * client fields are always 0 or empty. Example: ("net", 404, "timeout") gives domainCode 404
     * as a number and clientCode 0.
     */
    public static String transformErrorToStr(String errorDomain, int domainCode, String domainMessage) {
        JSONObject tmpObj = new JSONObject();
        try {
            tmpObj.put("errorDomain", errorDomain);
            tmpObj.put("domainCode", domainCode);
            tmpObj.put("domainMessage", domainMessage);
            tmpObj.put("clientCode", 0);
            tmpObj.put("clientMessage", "");
            tmpObj.put("exception", "");
        } catch (JSONException e) {
        }
        return tmpObj.toString();
    }
}
