/*
 * Points an already built okhttp3.Request at another URL. The retry helpers switch a failed call to
 * the backup host this way: the call keeps its request object, so replacing that object's url
 * makes the next execute go to the new host. okhttp3.Request keeps its url in a final field with
 * no setter, so the field is written by reflection; a failure is only logged and the request keeps
 * its old url.
 */
package com.valderia.core.network;

import com.valderia.core.utils.LogUtil;

import java.lang.reflect.Field;

import okhttp3.HttpUrl;
import okhttp3.Request;

public final class RequestUrlHelper {

    private RequestUrlHelper() {
    }

    public static void setHttpUrl(Request request, HttpUrl url) {
        if (request == null || url == null) {
            return;
        }
        try {
            Field field = Request.class.getDeclaredField("url");
            field.setAccessible(true);
            field.set(request, url);
        } catch (Exception e) {
            LogUtil.e("RequestUrlHelper", "setHttpUrl error:" + e);
        }
    }
}
