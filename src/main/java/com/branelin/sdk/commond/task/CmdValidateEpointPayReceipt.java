/*
 * Has the purchase server validate an e-point payment (paid with the points of the account), by
 * CmdValidateMockPayReceipt's flow (body, signed headers, error codes) on the e-point route; a
 * payment the points did not pay answers state 5013.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ValidateEpointPayReceiptRequest;

import retrofit2.Call;

public class CmdValidateEpointPayReceipt extends CmdValidateMockPayReceipt {

    @Override
    protected String channel() {
        return "Epoint";
    }

    @Override
    protected Call<SDKServerResponse> request(String body) {
        return SdkUrlManager.getPurchaseRetrofit().create(ValidateEpointPayReceiptRequest.class)
                .validate(HeaderManager.getInstance().getHeaderSign(body), body);
    }
}
