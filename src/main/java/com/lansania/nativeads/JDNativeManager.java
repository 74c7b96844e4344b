/*
 * Loads native ads per ad unit and shows them in one of two ways: in a floating application
 * window, or by handing the view to a game listener for custom styles. LoadNative builds the
 * shared WindowManager parameters once, makes a FrameLayout container per unit and a cached
 * LansaNiaNative per unit. That instance's load callback stores the ad view and third-party info
 * in static maps. showTargetAdUnit with an empty style later puts the cached view into the
 * container and adds it to the window, and closeTargetAdUnit removes it. Non-empty styles go
 * through loadCustomNative, which finds the unit by style and reports only through the custom
 * listener. All state is static and shared across calls, and window work runs on the main thread.
 */
package com.lansania.nativeads;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lansania.network.AdResponse;
import com.jlog.JDAdMasterManager;
import com.jlog.JDThirdPartyAdInfo;
import com.jlog.LManager;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import branelin.androidx.core.view.ViewCompat;

public class JDNativeManager {
    
    /**
     * Keyed by ad unit id, with one LansaNiaNative per unit that every later LoadNative reuses, so
     * repeated loads call makeRequest on the same object.
     */
    private static Map<String, LansaNiaNative> cacheMap = new HashMap<>();

    /**
     * Holds the last loaded ad view per unit; the load callback fills it, the window show path
     * reads it, and a newer load replaces it.
     */
    private static  Map<String, View> cacheView = new HashMap<>();
    
    /**
     * Holds one window container per unit, created on the first LoadNative with a non-null
     * activity; show and close use its attached state to decide whether to act.
     */
    private static Map<String, FrameLayout> containerMap = new HashMap<>();

    /**
     * Each entry is a map with "adStyle" and "adUnitId" keys; it is fetched from JDAdMasterManager
     * only while the list is empty.
     */
    private static ArrayList<Map<String,String>> adUnitIdAdnStyle = new ArrayList<>();

    private static WindowManager wmManager;  //窗口管理者
    /**
     * Built again by each LoadNative with an activity and then changed (gravity, y) on every show,
     * so all units shown in the window share these params.
     */
    private static WindowManager.LayoutParams wmParams; //窗口的属性

    /**
     * Set by the window show path; closeTargetAdUnit acts on this unit, whatever entry it is
     * passed.
     */
    private static String adUnitID;
    /**
     * Unit picked by the latest loadCustomNative; it is reset to null at the start of each lookup
     * and read by that load's failure and success logs.
     */
    private static String customAdUnitID;

	/**
	 * -1 means no width has been set; LoadNative resets it to -1 on every call, and volatile makes
	 * writes from other threads visible.
	 */
	private volatile static float nativeWidth = -1;
    private static Map<String, JDThirdPartyAdInfo> cacheAdInfo = new HashMap<>();

	public static void setNativeWidth(float width) {
		nativeWidth = width;
	}

	public static float getNativeWidth() {
		return nativeWidth;
	}
    
	/**
	 * Results arrive later through the listener, which caches the view and info for
	 * showTargetAdUnit; a null activity returns before any container is made or any request is
	 * sent.
	 */
	public static void LoadNative(final String adUnitID, Activity myActivity){

		nativeWidth = -1;
        // The WindowManager and params come from the latest non-null activity, so a window is not
        // added through a destroyed activity's manager and token.
        if (myActivity != null) {
            wmManager = (WindowManager) myActivity.getSystemService(Context.WINDOW_SERVICE);
            wmParams = new WindowManager.LayoutParams();
            // 设置window type
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // 设置图片格式，效果为背景透明
            wmParams.format = PixelFormat.RGBA_8888;
            //设置能穿透弹窗区域的触摸事件
            //FLAG_NOT_TOUCH_MODAL 不阻塞事件传递到后面的窗口
            //FLAG_NOT_FOCUSABLE 悬浮窗口较小时，后面的应用图标由不可长按变为可长按
            wmParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            //添加状态栏半透明和底部导航栏半透明
            int statusBar = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            int navigationBar =  WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            wmParams.flags |= navigationBar;
            wmParams.flags |= statusBar;

            wmParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

            // MATCH_PARENT width with WRAP_CONTENT height makes the window a full-width strip
            // whose height follows the ad view.
            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
		if (myActivity == null) {
			return;
		}

		// A container that is not on screen is made again for a new activity.
		FrameLayout container = containerMap.get(adUnitID);
		if (container == null || (container.getContext() != myActivity && !ViewCompat.isAttachedToWindow(container))) {
			if (container != null) {
				container.removeAllViews();
			}
			containerMap.put(adUnitID, new FrameLayout(myActivity));
		}
		if (cacheMap == null) {
			cacheMap = new HashMap<>();
		}

		LansaNiaNative mLansaNiaNative;
		// A cached instance keeps the listener from its first load, and the activity passed now is
		// not given to it.
		if (cacheMap.containsKey(adUnitID)) {
			mLansaNiaNative = cacheMap.get(adUnitID);
			LManager.elog("JDNativeManager--Load mLansaNiaNative exist");
		}else {
			mLansaNiaNative = new LansaNiaNative(myActivity, adUnitID, new LansaNiaNative.LansaNiaNativeNetworkListener() {

				@Override
				public void onNativeLoad(NativeAd nativeAd, JDThirdPartyAdInfo adInfo) {

					// Without a view there is nothing to show, so nothing is cached and no success
					// is logged.
					View mNativeAdView = nativeAd.getBaseNativeAd().getNativeAdView();
					if (mNativeAdView == null) {
						LManager.elog("JDNativeManager---Fail to loadNativeAd---NativeAdView is not cached");
						return;
					}

					cacheView.put(adUnitID, mNativeAdView);
					LManager.ilog("JDNativeManager--cacheMap--request");

					if(cacheAdInfo == null){
						cacheAdInfo = new HashMap<>();
					}
					cacheAdInfo.put(adUnitID,adInfo);
					LManager.LansaniaSuccLoadAd("native",adUnitID,nativeAd.getAdResponse(adInfo));
					
					nativeAd.setLansaNiaNativeEventListener(new NativeAd.LansaNiaNativeEventListener() {
						@Override
						public void onImpression(View view) {
							// Looked up when the event fires, so the entry reported is whatever
							// showTargetAdUnit last set on this unit.
							LansaNiaNative mLansaNiaNative = cacheMap.get(adUnitID);
							if (LansaNiaNative.mGameListener != null && mLansaNiaNative != null) {
								LansaNiaNative.mGameListener.onNativeAdDidShown(mLansaNiaNative.getCurrentTryToShowGameEntry());
							}
						}

						@Override
						public void onClick(View view) {
							LansaNiaNative mLansaNiaNative = cacheMap.get(adUnitID);
							if (LansaNiaNative.mGameListener != null && mLansaNiaNative != null) {
								LansaNiaNative.mGameListener.onNativeAdClicked(mLansaNiaNative.getCurrentTryToShowGameEntry());
							}
						}

						@Override
						public void onClose(View view) {
							LansaNiaNative mLansaNiaNative = cacheMap.get(adUnitID);
							if (mLansaNiaNative != null) {
								// A user close takes the same removal path as an external close,
								// but with isCallDismiss false, so the dismissal is logged and
								// reported to the game.
								JDNativeManager.closeTargetAdUnit(adUnitID, mLansaNiaNative.getCurrentTryToShowGameEntry(),false);
							}
						}
					});
				}

				@Override
				public void onNativeFail(NativeErrorCode errorCode){
					LManager.LansaniaFailLoadAd("native",adUnitID,errorCode, 1);
				}
			});
			cacheMap.put(adUnitID,mLansaNiaNative);

		}

		mLansaNiaNative.makeRequest();
		LManager.ilog("JDNativeManager---LoadNative");
	}

	/**
	 * Removes the container on the main thread. When isCallDismiss is false (a user closed the
	 * ad), it also logs closePlayAd and calls onNativeAdDismissed. A missing or detached container
	 * returns early, so repeated calls only log.
	 */
	public static void closeTargetAdUnit(final String entry, final boolean isCallDismiss) {
		closeTargetAdUnit(adUnitID, entry, isCallDismiss);
	}

	private static void closeTargetAdUnit(final String adUnitID, final String entry, final boolean isCallDismiss) {

		ThreadUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				FrameLayout mFrameLayout = containerMap.get(adUnitID);
				
				if (null == mFrameLayout) {
					LManager.elog("JDNativeManager---" + "gameEntry:" + entry + "---adUnitID:" + adUnitID + "---The " + adUnitID + " Container is cached");
					return;
				}

				if (!ViewCompat.isAttachedToWindow(mFrameLayout)) {
					LManager.elog("JDNativeManager---" + "gameEntry:" + entry + "---adUnitID:" + adUnitID + "---The container is not attached to window");
					return;
				}
				
				// If removeView throws, the exception is logged and the dismiss steps after it are
				// skipped.
				try {
					wmManager.removeView(mFrameLayout);
					
					LansaNiaNative mLansaNiaNative = cacheMap.get(adUnitID);

					// Handle user click close view in native ad case
					if (!isCallDismiss && mLansaNiaNative != null) {
						LManager.closePlayAd("native", adUnitID, mLansaNiaNative.getCurrentTryToShowGameEntry(), mLansaNiaNative.getAdResponse(cacheAdInfo.get(adUnitID)));
						if (LansaNiaNative.mGameListener != null) {
							LansaNiaNative.mGameListener.onNativeAdDismissed(mLansaNiaNative.getCurrentTryToShowGameEntry());
						}
					}
					LManager.ilog("JDNativeManager---" + "gameEntry:" + entry + "---adUnitID:" + adUnitID + "---ad window removed");
					
				} catch (Exception e) {
					LManager.elog("JDNativeManager---" + "gameEntry:" + entry + "---adUnitID:" + adUnitID + "---closeException:" + e.toString());
				}
			}
		});

	}

	/**
	 * An empty or null adStyle shows the cached ad in the floating window; any other style starts
	 * a new custom load whose view goes to the custom listener. position 0 puts the window at the
	 * bottom, 1 at the top and any other value at the center. dpY is written to the window y
	 * offset as given, with no dp2px conversion. context is used only on the custom path.
	 */
	public static void showTargetAdUnit(final String entry,final String adUnitID,final String adStyle, Context context, int position, int dpY) {

		if(StringUtil.isNullOrEmpty(adStyle)){   //adStyle is empty, show the cached native ad in a window
			ThreadUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					// Recorded before any check, so a later close targets this unit even if this
					// show returns early.
					JDNativeManager.adUnitID = adUnitID;
					View mView = cacheView.get(adUnitID);
					if(mView == null){
						LManager.elog("JDNativeManager---" + "gameEntry:" + entry + "---adUnitID:" + adUnitID + "---Fail to showNativeAdFixed---No cache");
						return;
					}
					FrameLayout mFrameLayout = containerMap.get(adUnitID);
					if(mFrameLayout == null){
						return;
					}
					// An attached container means this unit is already on screen, so a second show
					// does nothing.
					if (ViewCompat.isAttachedToWindow(mFrameLayout)) {
						return;
					}

					LansaNiaNative mLansaNiaNative = cacheMap.get(adUnitID);
					if (mLansaNiaNative != null) {
						// Stored so that the impression, click and dismiss callbacks report this
						// entry.
						mLansaNiaNative.setCurrentTryToShowGameEntry(entry);
					}

					FrameLayout.LayoutParams vParams = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.MATCH_PARENT,
										FrameLayout.LayoutParams.WRAP_CONTENT);
					
					// 设置好悬浮窗的参数
					try {
						// Example: position 0 with dpY 50 sets gravity BOTTOM and y 50, so the
						// window sits 50 pixels above the bottom edge.
						int locationFlag = position;
						if (locationFlag == 0) {
							// 放在底部
							wmParams.gravity = Gravity.BOTTOM;
							wmParams.y = dpY;
						} else if (locationFlag == 1) {
							// 放在顶部
							wmParams.gravity = Gravity.TOP;
							wmParams.y = dpY;
						} else {
							// center or others
							wmParams.gravity = Gravity.CENTER;
							wmParams.y = 0;
						}
						// Clears any earlier view so the container holds only this ad before the
						// window is added.
						mFrameLayout.removeAllViews();
						mFrameLayout.addView(mView, vParams);
						wmManager.addView(mFrameLayout, wmParams);
					} catch (Exception e) {
						LManager.elog("JDNativeManager---" + "gameEntry:" + entry + "---adUnitID:" + adUnitID + "---showException:" + e.toString());
					}
					
				}

			});
		}
		else{
			if (null == context) {
				if (null != LansaNiaNative.mGameListenerCustom) {
					LansaNiaNative.mGameListenerCustom.onNativeAdLoadFail(entry, "context is null ", -1);
				}
				return;
			}

			loadCustomNative(adStyle,context,entry);
		}

	}
	
	/**
	 * Maps adStyle to a unit id, builds a new LansaNiaNative for it that is not cached, and sends
	 * a request. On success the view goes to the custom listener together with the style; on
	 * failure a reason and code are reported. An unknown style reports "style is incorrect" with
	 * code -1 and returns without sending a request.
	 */
	public static void loadCustomNative(final String adStyle, final Context context, final String entry){
		
		if(adUnitIdAdnStyle.isEmpty()){
			adUnitIdAdnStyle = JDAdMasterManager.getNativeAdUnitIdAndStyle();
		}
		
		customAdUnitID = null;

		// There is no break, so when several entries share a style the last one wins.
		for (Map<String,String> map : adUnitIdAdnStyle) {
			String style = map.get("adStyle");  //get card style
			if(style.equals(adStyle)){
				customAdUnitID =  map.get("adUnitId");
			}
		}
		if(customAdUnitID == null) {
			LManager.ilog("JDNativeManager--adUnitID--null");
			
			if (null != LansaNiaNative.mGameListenerCustom) {
				LansaNiaNative.mGameListenerCustom.onNativeAdLoadFail(entry, "style is incorrect", -1);
			}
			return;
		}

		final String loadAdUnitID = customAdUnitID;
		// A new instance on every call; the static maps do not hold it.
		LansaNiaNative mLansaNiaNative = new LansaNiaNative(context, customAdUnitID, new LansaNiaNative.LansaNiaNativeNetworkListener() {
			public void onNativeLoad(NativeAd nativeAd, JDThirdPartyAdInfo adInfo) {

				View mView = nativeAd.getBaseNativeAd().getNativeAdView();

				if(mView == null){
					if (null != LansaNiaNative.mGameListenerCustom) {
						LansaNiaNative.mGameListenerCustom.onNativeAdLoadFail(entry,"view is empty", -1);
					}
					return;
				}

				if (null != LansaNiaNative.mGameListenerCustom) {
					LansaNiaNative.mGameListenerCustom.onNativeAdLoadSuccess(entry, mView, adStyle);
				}

				// 存储第三方信息
				if (cacheAdInfo == null) {
					cacheAdInfo = new HashMap<>();
				}
				cacheAdInfo.put(loadAdUnitID, adInfo);

				AdResponse mAdResponse = nativeAd.getAdResponse(adInfo);
				// The entry is set on the response so the success log carries it.
				mAdResponse.setGameEntry(entry);
				LManager.LansaniaSuccLoadAd("native", loadAdUnitID, mAdResponse);
				
				nativeAd.setLansaNiaNativeEventListener(new NativeAd.LansaNiaNativeEventListener() {
					@Override
					public void onImpression(View view) {
						if (null != LansaNiaNative.mGameListenerCustom) {
							LansaNiaNative.mGameListenerCustom.onNativeAdDidShown(entry, adStyle);
						}
					}

					@Override
					public void onClick(View view) {
						if (null != LansaNiaNative.mGameListenerCustom) {
							LansaNiaNative.mGameListenerCustom.onNativeAdClicked(entry, adStyle);
						}
					}

					@Override
					public void onClose(View view) {
						if (null != LansaNiaNative.mGameListenerCustom) {
							LansaNiaNative.mGameListenerCustom.onNativeAdDismissed(entry, view,adStyle);
						}
						LManager.closePlayAd("native", loadAdUnitID, entry, nativeAd.getAdResponse(adInfo));
					}
				});
			}

			public void onNativeFail(NativeErrorCode errorCode) {
				LManager.LansaniaFailLoadAd("native", loadAdUnitID, errorCode,1);
				if (LansaNiaNative.mGameListenerCustom != null) {
					LansaNiaNative.mGameListenerCustom.onNativeAdLoadFail(entry, errorCode.toString(), errorCode.getIntCode());
				}
				LManager.elog("JDNativeManager--customLoad failed");
			}
		});

		// Set before makeRequest so the entry is in place when the callbacks fire.
		mLansaNiaNative.setCurrentTryToShowGameEntry(entry);
		mLansaNiaNative.makeRequest();
		LManager.ilog("JDNativeManager---customLoadNative");
	}

	/**
	 * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
