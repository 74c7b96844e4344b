/*
 * Exposes static entry points that let a plugin host open SDK UI screens. setUIListener fetches a
 * BaseView for LifeCycleBridge.mActivity, stores it in the shared static field, and registers a
 * listener that forwards each UI callback to LifeCycleBridge.callBackToPlugin under the key
 * "UIListener". Each show or pop method posts a call on that stored view to the main thread
 * through ThreadUtil. setUIListener must therefore run first, or the posted call reads a null
 * baseView.
 */
package com.valderia.ui.plugin;

import com.IPublic;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.ui.BaseView;
import com.valderia.ui.BranelinSDKUIManager;
import com.valderia.ui.listener.UIListener;

import org.json.JSONObject;

public class GamePlugin implements IPublic {
    /**
     * Shared by every show method. Only setUIListener sets it, and each call replaces it with the
     * view for whichever activity is current at that moment.
     */
    private static BaseView baseView;

    public static void setUIListener() {
        baseView = BranelinSDKUIManager.getInstance().getBaseView(LifeCycleBridge.mActivity);
        baseView.setUIListener(new UIListener() {
            @Override
            public void onCallBack(CallBackType callBackType, String msg) {
                // The plugin receives only the enum constant's name, so a constant X arrives as
                // the string "X".
                LifeCycleBridge.callBackToPlugin("UIListener", callBackType.name());
            }
        });
    }


    /**
     * Packs a type and a message into a JSON object string shaped like {"type":"…","message":"…"}.
     * A failed put is printed, and the object is still returned.
     */
    private static String UICallBackTypeWithMsgTOJson(String type, String msg){
        JSONObject object = new JSONObject();
        try {
            object.put("type",type);
            object.put("message",msg);
        }catch (Exception e){
            e.printStackTrace();
        }
        return object.toString();
    }

    public static void showGuidPageView(){
        // Posting the call lets these methods be invoked from any thread, because view work has to
        // run on the main thread.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                baseView.showGuidPageView();
            }
        });
    }

    public static void showRealNameView(){
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                baseView.showRealNameView();
            }
        });
    }

    public static void showLoginView(){
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                baseView.showLoginView();
            }
        });
    }

    public static void showAccountCenter(){
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                baseView.showAccountCenter();
            }
        });
    }


    public static void loginPopView(){
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                baseView.loginPopView();
            }
        });
    }

    public static void showLoggedConfigView(){
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                baseView.showLoggedConfigView();
            }
        });
    }


    /**
     * Delegates to a static BaseView method, so unlike the show methods it does not depend on
     * setUIListener having run.
     */
    public static boolean isOnlyDevice(){
        return BaseView.isOnlyDevice();
    }


    public static void showBindMobileUI(){
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                baseView.showBindMobileUI();
            }
        });
    }


    public static void showBindEmailUI(){
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                baseView.showBindEmailUI();
            }
        });
    }



}
