/*
 * Stand-in for HMS IAP's client. The environment is always ready, every product asked for exists,
 * and nothing is owned. Checkout (createPurchaseIntent) answers status 60000, cancelled by the
 * user, without a page to open; when a test set Iap.paid, it answers with a checkout page whose
 * result is a bought purchase, which stays owned until consumeOwnedPurchase. Answers come as
 * finished Tasks.
 */
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class IapClient {
    static final int STATUS_CANCELLED = 60000;
    /** purchase token -> purchase data JSON, of the purchases bought and not consumed. */
    private static final Map<String, String> OWNED = new ConcurrentHashMap<>();
    private static final AtomicInteger TOKENS = new AtomicInteger();

    IapClient() {
    }

    /**
     * Always ready here, whereas HMS fails this task when, for example, no Huawei ID is signed in.
     */
    public Task<IsEnvReadyResult> isEnvReady() {
        return Task.success(new IsEnvReadyResult());
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        // Only price type 0 lists anything, and each signature is fixed text rather than a real
        // signature.
        if (req.getPriceType() == 0) {
            for (String json : OWNED.values()) {
                data.add(json);
                signatures.add("stand-in-signature");
            }
        }
        return Task.success(new OwnedPurchasesResult(data, signatures, "SHA256WithRSA"));
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> list = new ArrayList<>();
        // Every id becomes a product here, unlike HMS, which returns only products set up for the
        // app.
        for (String id : req.getProductIds()) {
            list.add(new ProductInfo(id));
        }
        return Task.success(new ProductInfoResult(list));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        // Without paid no checkout page comes back, only status 60000, where HMS returns its
        // checkout page's intent.
        if (!Iap.paid) {
            return Task.success(new PurchaseIntentResult(new Status(STATUS_CANCELLED, "user cancelled (stand-in store)")));
        }
        String token = "stand-in-token-" + TOKENS.incrementAndGet();
        String json;
        try {
            json = new JSONObject().put("productId", req.getProductId()).put("productName", req.getProductId())
                    .put("purchaseToken", token).put("developerPayload", req.getDeveloperPayload())
                    .put("purchaseState", 0).put("purchaseType", req.getPriceType()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        OWNED.put(token, json);
        Intent result = new Intent().putExtra("returnCode", 0).putExtra("inAppPurchaseData", json)
                .putExtra("inAppDataSignature", "stand-in-signature").putExtra("signatureAlgorithm", "SHA256WithRSA");
        return Task.success(new PurchaseIntentResult(new Status(0, "success", result)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra("returnCode", -1), data.getStringExtra("inAppPurchaseData"),
                data.getStringExtra("inAppDataSignature"), data.getStringExtra("signatureAlgorithm"), data.getStringExtra("errMsg"));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        if (req.getPurchaseToken() == null || OWNED.remove(req.getPurchaseToken()) == null) {
            return Task.failure(new IapApiException(new Status(60051, "product not owned")));
        }
        return Task.success(new ConsumeOwnedPurchaseResult(0, "success"));
    }
}
