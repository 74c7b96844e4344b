/*
 * The device's persistent unique id (puid): a random UUID made on first use and kept in
 * preferences, so it stays the same for the life of the install. Cached in memory after the first
 * read; a null context gives "" until a context is available.
 */
package com.valderia.core.utils.device;

import android.content.Context;

import com.IPublic;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;

import java.util.UUID;

public class Puid implements IPublic {
    private static final String KEY_PUID = "sdk_device_puid";
    private static volatile String puid;

    public static String getPuid(Context context) {
        if (puid != null) {
            return puid;
        }
        if (context == null) {
            return "";
        }
        synchronized (Puid.class) {
            if (puid == null) {
                String stored = PreferencesUtil.getString(context, KEY_PUID);
                if (StringUtil.isBlank(stored)) {
                    stored = UUID.randomUUID().toString().replace("-", "");
                    PreferencesUtil.putString(context, KEY_PUID, stored);
                }
                puid = stored;
            }
        }
        return puid;
    }
}
