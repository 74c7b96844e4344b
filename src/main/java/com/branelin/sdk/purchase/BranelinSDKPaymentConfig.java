/*
 * Turns a server payment-config JSON into the list of payment methods to offer and an optional
 * guide popup. Methods come from the list array, each tagged with the shared rebate text, and are
 * filtered by the app's final distributor.
 */
package com.branelin.sdk.purchase;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranelinSDKPaymentConfig {
    private final List<BranelinSDKPaymentMethods> methodsList;

    private PaymentGuideInfo guideInfo;

    public BranelinSDKPaymentConfig(JSONObject jsonObject) {
        final JSONArray list = jsonObject.optJSONArray("list");
        final List<BranelinSDKPaymentMethods> methodsList = new ArrayList<BranelinSDKPaymentMethods>();
        if (list != null) {
            try {
                for (int i = 0; i < list.length(); i++) {
                    BranelinSDKPaymentMethods methods = new BranelinSDKPaymentMethods(list.getJSONObject(i));
                    // Every method receives the same top-level rebate text, which is an empty
                    // string when it is missing.
                    methods.setRebate_explanation(jsonObject.optString("rebate"));


                    String finalDistributor = SDKConfigManager.getInstance().getFinalDistributor(GlobalContextHolder.get());
                    switch (finalDistributor){
                        case "CATAPPULT"://Catappult 渠道只保留 Catappult 支付方式
                            // For this distributor only the two listed method types, compared
                            // case-insensitively, are kept, while every other distributor keeps
                            // all methods.
                            if ("CATAPPULT_PAY".equalsIgnoreCase(methods.getType()) ||
                                    "CATAPPULT_SDK_PAY".equalsIgnoreCase(methods.getType()))
                            {
                                methodsList.add(methods);
                            }
                            break;

                        default:
                            methodsList.add(methods);
                            break;
                    }

                }
            } catch (Exception e) {
                // Any exception, such as a list element that is not an object, ends the loop, and
                // the methods added before it are kept.
                e.printStackTrace();
            }

        }

        final JSONObject popupJsonObject = jsonObject.optJSONObject("popup");
        if (popupJsonObject != null) {
            // getGuideInfo returns null when the payload has no popup object.
            guideInfo = new PaymentGuideInfo(popupJsonObject);
        }

        this.methodsList = methodsList;
    }

    public List<BranelinSDKPaymentMethods> getMethodsList() {
        return methodsList;
    }

    public PaymentGuideInfo getGuideInfo() {
        return guideInfo;
    }
}
