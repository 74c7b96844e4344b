/*
 * The server's parameters for a vivo payment (CmdPurchaseGetPaymentParams with channel "VIVO"):
 * besides the common ones, the product description, the access key vivo signs the order with,
 * and the merchant transaction number vivo takes (transNo). Read from the reply's data object;
 * absent keys read as null.
 */
package com.branelin.sdk.purchase.vivo;

import com.branelin.sdk.purchase.BranelinSDKPaymentParams;

import org.json.JSONObject;

public class VivoPaymentParams extends BranelinSDKPaymentParams {
    private final String productDes;
    private final String accessKey;
    private final String transNo;

    public VivoPaymentParams(JSONObject jsonObject) {
        super(jsonObject);
        productDes = jsonObject.isNull("productDes") ? null : jsonObject.optString("productDes");
        accessKey = jsonObject.isNull("accessKey") ? null : jsonObject.optString("accessKey");
        transNo = jsonObject.isNull("transNo") ? null : jsonObject.optString("transNo");
    }

    public String getProductDes() {
        return productDes;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getTransNo() {
        return transNo;
    }

    @Override
    public String toString() {
        return super.toString() + " VivoPaymentParams{productDes='" + productDes + "', accessKey='" + accessKey
                + "', transNo='" + transNo + "'}";
    }
}
