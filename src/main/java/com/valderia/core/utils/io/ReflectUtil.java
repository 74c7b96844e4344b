/*
 * Reaches UI and event-logging classes only by name through reflection, so this code compiles
 * without them. Each method gets a singleton through its static getInstance, then calls a method
 * on it or on the BaseView it returns for an activity. Any missing class or method, or any
 * exception from the target, is caught and printed and never rethrown.
 */
package com.valderia.core.utils.io;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.config.GlobalContextHolder;

import java.lang.reflect.Method;
import java.util.Map;

public class ReflectUtil {

    // Calls BranelinSDKUIManager.getInstance().getBaseView(activity).showLayoutId(layoutName) by reflection
    public static int getBaseViewLayoutId(Activity activity, String layoutName){
        // Stays 0 unless the whole reflective chain succeeds, so 0 is what callers get when the UI
        // module is absent.
        int layoutId = 0;
        try {
            // A missing class makes Class.forName throw ClassNotFoundException, which the catch
            // below turns into a return of 0.
            Class<?> clazz = Class.forName("com.valderia.ui.BranelinSDKUIManager");
            if (clazz!=null)
            {
                Method method = clazz.getMethod("getInstance");
                // Because getInstance is static, invoke ignores the receiver passed here, and
                // methodUnit holds the singleton.
                Object methodUnit = method.invoke(clazz);

                Method method1 = clazz.getMethod("getBaseView",Activity.class);
                if (method1 != null)
                {
                    // object1 is the view returned for this activity and becomes the receiver of
                    // showLayoutId.
                    Object object1 = method1.invoke(clazz.cast(methodUnit),activity);
                    Class<?> clazz1 = Class.forName("com.valderia.ui.BaseView");

                    Method method2 = clazz1.getMethod("showLayoutId",String.class);
                    // The cast unboxes the result. A null result throws NullPointerException,
                    // which is caught below and leaves layoutId at 0, while a result of 42 is
                    // returned as 42.
                    layoutId = (int) method2.invoke(object1,layoutName);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return layoutId;
    }

    // Calls BranelinSDKUIManager.getInstance().getBaseView(activity).showToastViewWithView(toast) by reflection
    public static void getBaseViewShowToast(Activity activity, String toast){
        // Follows the same lookup chain as getBaseViewLayoutId, but discards the result of
        // showToastViewWithView and only prints failures.
        try {
            Class<?> clazz = Class.forName("com.valderia.ui.BranelinSDKUIManager");
            if (clazz!=null)
            {
                Method method = clazz.getMethod("getInstance");
                Object methodUnit = method.invoke(clazz);

                Method method1 = clazz.getMethod("getBaseView",Activity.class);
                if (method1 != null)
                {
                    Object object1 = method1.invoke(clazz.cast(methodUnit),activity);
                    Class<?> clazz1 = Class.forName("com.valderia.ui.BaseView");

                    Method method2 = clazz1.getMethod("showToastViewWithView",String.class);
                    method2.invoke(object1,toast);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Calls BranelinSDKUIManager.getInstance().onActivityDestroyed(activity) by reflection
    public static void getBaseViewActivityDestroyed(Activity activity){
        // Unlike the other UI helpers, this calls onActivityDestroyed on the manager itself, with
        // no BaseView step.
        try {
            Class<?> clazz = Class.forName("com.valderia.ui.BranelinSDKUIManager");
            if (clazz!=null)
            {
                Method method = clazz.getMethod("getInstance");
                Object methodUnit = method.invoke(clazz);

                Method method1 = clazz.getMethod("onActivityDestroyed",Activity.class);
                if (method1 != null)
                {
                    method1.invoke(clazz.cast(methodUnit),activity);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Calls BranelinSDKUIManager.getInstance().getBaseView(activity).addLoadingView(activity) by reflection
    public static void getBaseViewAddLoadingView(Activity activity){
        // The activity is used twice: once to pick the BaseView and again as the argument to
        // addLoadingView.
        try {
            Class<?> clazz = Class.forName("com.valderia.ui.BranelinSDKUIManager");
            if (clazz!=null)
            {
                Method method = clazz.getMethod("getInstance");
                Object methodUnit = method.invoke(clazz);

                Method method1 = clazz.getMethod("getBaseView",Activity.class);
                if (method1 != null)
                {
                    Object object1 = method1.invoke(clazz.cast(methodUnit),activity);
                    Class<?> clazz1 = Class.forName("com.valderia.ui.BaseView");

                    Method method2 = clazz1.getMethod("addLoadingView",Activity.class);
                    method2.invoke(object1,activity);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Calls BranelinSDKUIManager.getInstance().getBaseView(activity).removeLoadingView(activity) by reflection
    public static void getBaseViewRemoveLoadingView(Activity activity){
        try {
            Class<?> clazz = Class.forName("com.valderia.ui.BranelinSDKUIManager");
            if (clazz!=null)
            {
                Method method = clazz.getMethod("getInstance");
                Object methodUnit = method.invoke(clazz);

                Method method1 = clazz.getMethod("getBaseView",Activity.class);
                if (method1 != null)
                {
                    Object object1 = method1.invoke(clazz.cast(methodUnit),activity);
                    Class<?> clazz1 = Class.forName("com.valderia.ui.BaseView");

                    Method method2 = clazz1.getMethod("removeLoadingView",Activity.class);
                    method2.invoke(object1,activity);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Calls OnEventManager.getInstance().logEvent(context, eventName, eventBasicInfo, false) by reflection
    public static void invokeOnEventManagerLogEvent(String eventName,Map eventBasicInfo){
        try {
            // This class belongs to a different module than the UI helpers, and if it is absent
            // the event is dropped with only a printed stack trace.
            Class<?> clazz = Class.forName("com.branelin.addition_event.OnEventManager");
            if (clazz!=null)
            {
                Method method = clazz.getMethod("getInstance");
                Object methodUnit = method.invoke(clazz);

                // getMethod needs the exact declared parameter types, so the primitive
                // boolean.class is used here rather than Boolean.class.
                Method method1 = clazz.getMethod("logEvent", Context.class, String.class, Map.class, boolean.class);
                // The context comes from GlobalContextHolder rather than from the caller, and
                // eventBasicInfo is passed through as a raw Map.
                method1.invoke(clazz.cast(methodUnit),GlobalContextHolder.get(),eventName,eventBasicInfo,false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
