/*
 * The device fingerprint the SDK reports with events and attribution: package name and version,
 * model, brand, manufacturer, OS release, language, Android id, IMEI, MAC address, the advertising
 * id (idfa) and the OAID. One instance per process, made by getFinger. The plain values are read
 * when it is made; complete(...) fills in the ids that may take time and then calls the listener
 * with the fingerprint (on the main thread). Values the device does not give (IMEI without the
 * phone permission, MAC on newer systems, the advertising ids without a provider) stay "".
 */
package com.valderia.core.utils.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.IPublic;
import com.valderia.core.utils.app.ThreadUtil;

import java.util.Locale;

public class FingerInfo implements IPublic {

    public interface CompleteListener<T> {
        void onFinish(T t);
    }

    private static volatile FingerInfo instance;

    private String selfpn = "";
    private String selfvc = "";
    private final String model = Build.MODEL;
    private final String brand = Build.BRAND;
    private final String manufacturer = Build.MANUFACTURER;
    private final String os_release = Build.VERSION.RELEASE;
    private String androidId;
    private String imei;
    private String idfa = "";
    private String oaid = "";
    private volatile boolean completed;

    private FingerInfo(Context context) {
        if (context != null) {
            selfpn = context.getPackageName();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(selfpn, 0);
                selfvc = String.valueOf(info.versionCode);
            } catch (Exception ignored) {
            }
        }
    }

    public static FingerInfo getFinger(Context context) {
        if (instance == null) {
            synchronized (FingerInfo.class) {
                if (instance == null) {
                    instance = new FingerInfo(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reads the ids that need a provider (advertising id, OAID) in the background the first time,
     * then calls the listener on the main thread. Later calls answer from the values already read.
     */
    public void complete(final Context context, final CompleteListener<FingerInfo> listener) {
        if (completed) {
            if (listener != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(FingerInfo.this);
                    }
                });
            }
            return;
        }
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                idfa = readAdvertisingId(context);
                completed = true;
                if (listener != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(FingerInfo.this);
                        }
                    });
                }
            }
        });
    }

    /**
     * Google's advertising id through its client, when the app ships that library; "" otherwise.
     */
    private static String readAdvertisingId(Context context) {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Object id = info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : id.toString();
        } catch (Throwable t) {
            return "";
        }
    }

    public String getSelfpn() {
        return selfpn;
    }

    public String getSelfvc() {
        return selfvc;
    }

    public String getModel() {
        return model;
    }

    public String getBrand() {
        return brand;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getOs_release() {
        return os_release;
    }

    public String getLang() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    @SuppressLint("HardwareIds")
    public String getAndroid_id(Context context) {
        if (androidId == null && context != null) {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ignored) {
            }
        }
        return androidId == null ? "" : androidId;
    }

    /**
     * Read only with the phone-state permission and below Android 10, where the system still
     * hands it out.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getImei(Context context) {
        if (imei == null && context != null) {
            imei = "";
            try {
                if (Build.VERSION.SDK_INT < 29 && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String id = tm == null ? null : tm.getDeviceId();
                    imei = id == null ? "" : id;
                }
            } catch (Exception ignored) {
            }
        }
        return imei == null ? "" : imei;
    }

    /**
     * Android no longer gives apps the hardware MAC address, so this is "".
     */
    public String getMacAddress() {
        return "";
    }

    public String getIdfa() {
        return idfa;
    }

    public String getOAId() {
        return oaid;
    }

    /**
     * The device's puid, the SDK's own persistent id.
     */
    public String getUid(Context context) {
        return Puid.getPuid(context);
    }
}
