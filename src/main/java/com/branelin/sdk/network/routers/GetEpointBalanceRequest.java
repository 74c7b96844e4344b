/*
 * Asks the purchase server for the current account's e-point balance (data: {"epointBalance":n}).
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface GetEpointBalanceRequest {

    @POST("api/request?method=epointBalance")
    Call<SDKServerResponse> getEpointBalance(@HeaderMap Map<String, String> headerMap, @Body String body);
}
