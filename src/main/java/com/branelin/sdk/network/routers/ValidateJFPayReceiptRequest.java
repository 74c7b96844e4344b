/*
 * Describes one server request that posts a receipt string and a header map for validation and
 * yields an SDKServerResponse.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

/**
 * JueFeng支付认证
 */
public interface ValidateJFPayReceiptRequest {
    /**
     * The relative path is resolved against the client's base URL, and the method query value is
     * fixed.
     */
    @POST("api/request?method=jueFengPayValidate")
    Call<SDKServerResponse> validate(@HeaderMap Map<String,String> headerMap, @Body String body);

}
