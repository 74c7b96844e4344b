/*
 * Keeps one `BaseView` per Activity behind a lazily created singleton. `getBaseView(Activity)`
 * first tries to build a helper class by reflection, then falls back to region- or
 * distributor-specific adapters, and caches the result. It also remembers the last view handed out
 * for the no-argument getter. `onActivityDestroyed` tears down a view and removes its entry.
 */
package com.valderia.ui;

import android.app.Activity;

import com.IPublic;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.ui.chn.BaseViewAdapter;
import com.valderia.ui.oversea.BaseViewAdapterNutaku;
import com.valderia.ui.oversea.BaseViewAdapterQianGuo;
import com.valderia.ui.oversea.BaseViewAdapterQooAPP;
import com.branelin.sdk.service.QooSDKManager;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class BranelinSDKUIManager implements IPublic {
    private final Map<Activity, BaseView> baseViewMap = new HashMap<>();
    private BaseView baseView;

    private BranelinSDKUIManager() {}

    
    /**
     * Holder idiom: the JVM creates the instance on first use of `getInstance`, and class loading
     * keeps that creation thread-safe.
     */
    private static final class InstanceHolder {
        static final BranelinSDKUIManager instance = new BranelinSDKUIManager();
    }

    
    public static BranelinSDKUIManager getInstance() {
          return BranelinSDKUIManager.InstanceHolder.instance;
    }

    
    /**
     * Builds `classNa` through its public constructor that takes one `Activity`; any failure is
     * logged and yields null. For an `InvocationTargetException`, the constructor's own exception
     * is logged instead of the wrapper.
     */
    public static Object reflectClass(String classNa,Activity ctx) {
        try {
            return Class.forName(classNa)
                    .getConstructor(Activity.class)
                    .newInstance(ctx);
        } catch (InvocationTargetException reflectE) {
            reflectE.getCause().printStackTrace();
            LogUtil.e("reflect class Exception:" + reflectE.getCause());
        } catch (Exception ex) {
            LogUtil.e("reflect class Exception:" + ex);
            ex.printStackTrace();
        }
        return null;
    }

    
    public BaseView getBaseView(Activity activity){
        // Updates the shared `baseView` field on every call, cached or not, so the no-argument
        // getter returns the view most recently requested.
        baseView = baseViewMap.get(activity);
        if (baseView == null) {
            // The reflective helper takes priority; the adapter chain below is used only when it
            // cannot be created.
            baseView = (BaseView)reflectClass("com.valderia.ui.adapter.BaseViewUIHelper",activity);
            String distributor = SDKConfigManager.getInstance().getFinalDistributor(activity);
            if (baseView == null) {
                // Order matters: the CN check wins over every distributor check. The first
                // distributor comparison ignores case, while the one on `distributor` is
                // case-sensitive.
                if (AppUtils.isCNGame(activity)) {
                    baseView = new BaseViewAdapter(activity);
                } else if (SDKConfigManager
                        .getInstance()
                        .getFinalDistributor(activity)
                        .equalsIgnoreCase("qianguo")) {
                    baseView = new BaseViewAdapterQianGuo(activity);
                } else if (QooSDKManager
                        .getInstance()
                        .isQooPackage(activity)) {
                    baseView = new BaseViewAdapterQooAPP(activity);
                } else if (distributor.equals("NUTAKU")){
                    baseView = new BaseViewAdapterNutaku(activity);
                }else
                    baseView = new com.valderia.ui.oversea.BaseViewAdapter(activity);
            }
            // Entries stay in the map, holding the Activity, until `onActivityDestroyed` removes
            // them.
            baseViewMap.put(activity, baseView);
        }
        return baseView;
    }



    
    public void onActivityDestroyed(final Activity activity) {
         BaseView baseView = baseViewMap.get(activity);
        // `onDestroyed` runs only when the view's weak reference still points to this same
        // Activity; the map entry is removed either way.
        if (baseView != null && baseView.instanceActivityWeakRef != null && baseView.instanceActivityWeakRef.get() == activity) {
            baseView.onDestroyed();
        }
        baseViewMap.remove(activity);
    }

    
    /**
     * Null until `getBaseView(Activity)` has been called once; it is not cleared when an Activity
     * is destroyed.
     */
    public BaseView getBaseView() {
        return baseView;
    }
}
