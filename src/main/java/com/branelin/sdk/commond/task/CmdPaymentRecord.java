/*
 * Fetches the account's completed payments that the client has not been told about yet, so that
 * each can be logged as a purchase event (web payments finish outside the app). The signed body
 * holds a timestamp in seconds. The reply's data is {"records":[...]}, each record in the order
 * shape of BranelinSDKPaymentItemDetails (itemId, content, contentType, price, currency, usd,
 * quantity, orderId, paymentMethod); a record lacking one of them is skipped. The flow and its
 * error codes are CmdPurchaseGetCatalog's: 10030 when the data cannot be read, 100008 for a
 * rejected state, 100009 for a non-2xx reply, 100010 for a transport failure. The listener is
 * called on the request thread.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.PaymentRecordRequest;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;

import org.json.JSONObject;

import retrofit2.Call;

public class CmdPaymentRecord extends CmdPurchaseGetCatalog {

    public interface PaymentParamsListener extends CmdGetCatalogListener {
    }

    public void getList(final PaymentParamsListener listener) {
        getCatalog(listener);
    }

    @Override
    protected String name() {
        return "PaymentRecord";
    }

    @Override
    protected Call<SDKServerResponse> request(String body) {
        return SdkUrlManager.getPurchaseRetrofit().create(PaymentRecordRequest.class)
                .getPaymentRecord(HeaderManager.getInstance().getHeaderSign(body), body);
    }

    @Override
    protected String listKey() {
        return "records";
    }

    @Override
    protected BranelinSDKPaymentItemDetails entry(JSONObject json) throws Exception {
        return new BranelinSDKPaymentItemDetails(json, true);
    }
}
