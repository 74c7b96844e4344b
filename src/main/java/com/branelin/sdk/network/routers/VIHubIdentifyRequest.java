/*
 * Reports an identity event of the current player to the anti-addiction service.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface VIHubIdentifyRequest {

    @POST("api/request?method=viHubIdentify")
    Call<SDKServerResponse> identify(@HeaderMap Map<String, String> headerMap, @Body String body);
}
