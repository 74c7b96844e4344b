/*
 * Keeps the payments whose result is still open in preferences, so they survive a restart: lists
 * of PaymentInfo under a cache key chosen by pay type (stored as Gson JSON), and the plain list of
 * payment ids the market attribution still has to report. Each change rewrites the stored list.
 */
package com.branelin.sdk.utils;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.sdk.bean.PaymentInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PayUtils {
    private static final String KEY_PAYMENT_IDS = "report_pay_payment_id_list";
    private static final Gson gson = new Gson();

    private PayUtils() {
    }

    /**
     * A null payment is ignored. Otherwise the stored list is read, the payment is appended and
     * the whole list is written back. Duplicates are not checked, so adding the same payment twice
     * stores it twice.
     */
    public static synchronized void addPaymentInfoToCache(String cacheKey, PaymentInfo paymentInfo) {
        if (paymentInfo == null) {
            return;
        }
        List<PaymentInfo> list = getPaymentInfosFromCache(cacheKey);
        list.add(paymentInfo);
        PreferencesUtil.putString(GlobalContextHolder.get(), cacheKey, gson.toJson(list));
    }

    /**
     * Blank stored text, or text Gson cannot read, gives a new empty list that callers may add to.
     * A parse error is only printed, and the next write replaces the unreadable text.
     */
    public static synchronized List<PaymentInfo> getPaymentInfosFromCache(String cacheKey) {
        String json = PreferencesUtil.getString(GlobalContextHolder.get(), cacheKey);
        List<PaymentInfo> list = null;
        if (!StringUtil.isBlank(json)) {
            try {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // PaymentInfo objects instead of maps.
                list = gson.fromJson(json, new TypeToken<List<PaymentInfo>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list == null ? new ArrayList<PaymentInfo>() : list;
    }

    /**
     * Removes every cached payment with this id from the list.
     */
    public static synchronized void removePaymentInfoFromCache(String cacheKey, String paymentId) {
        List<PaymentInfo> list = getPaymentInfosFromCache(cacheKey);
        List<PaymentInfo> kept = new ArrayList<>();
        for (PaymentInfo info : list) {
            // A null paymentId matches nothing, so every entry is kept and the list is rewritten
            // unchanged.
            if (paymentId == null || !paymentId.equals(info.getPaymentId())) {
                kept.add(info);
            }
        }
        PreferencesUtil.putString(GlobalContextHolder.get(), cacheKey, gson.toJson(kept));
    }

    /**
     * Every method is synchronized on the class, so one read-modify-write of a stored list is not
     * interleaved with another call in the same process.
     */
    public static synchronized void addPaymentIdToCache(String paymentId) {
        List<String> ids = getPaymentIdsFromCache();
        // Ids stay unique. With ["a"] stored, adding "a" leaves ["a"] and adding "b" gives
        // ["a","b"].
        if (!ids.contains(paymentId)) {
            ids.add(paymentId);
        }
        PreferencesUtil.putString(GlobalContextHolder.get(), KEY_PAYMENT_IDS, gson.toJson(ids));
    }

    public static synchronized void removePaymentIdFromCache(String paymentId) {
        List<String> ids = getPaymentIdsFromCache();
        // remove(Object) drops only the first match, which is the only one because adding keeps
        // ids unique. An unknown id still rewrites the unchanged list.
        ids.remove(paymentId);
        PreferencesUtil.putString(GlobalContextHolder.get(), KEY_PAYMENT_IDS, gson.toJson(ids));
    }

    public static synchronized List<String> getPaymentIdsFromCache() {
        String json = PreferencesUtil.getString(GlobalContextHolder.get(), KEY_PAYMENT_IDS);
        List<String> ids = null;
        if (!StringUtil.isBlank(json)) {
            try {
                ids = gson.fromJson(json, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ids == null ? new ArrayList<String>() : ids;
    }
}
