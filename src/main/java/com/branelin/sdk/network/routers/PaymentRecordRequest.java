/*
 * Declares the POST call that fetches the account's completed payments not yet reported to the client.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

public interface PaymentRecordRequest {

    /**
     * Nothing is sent until the returned Call is executed or enqueued.
     */
    @POST("api/request?method=getPaymentRecord")
    Call<SDKServerResponse> getPaymentRecord(@HeaderMap Map<String, String> headerMap, @Body String body);
}
