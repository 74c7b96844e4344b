/*
 * Sends an ID-card number and real name to the anti-addiction server for verification.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface VerifyIdCardRequest {

    @POST("api/request?method=verifyIdCard")
    Call<SDKServerResponse> verifyIdCard(@HeaderMap Map<String, String> headerMap, @Body String body);
}
