/*
 * Queries the anti-addiction identity state of the current player.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Retrofit builds the implementation of this interface; the caller supplies the request headers
 * and the already-built string body.
 */
public interface VIHubIdentifyQueryRequest {

    /**
     * Returns a Retrofit Call, so the request goes out only when that Call is executed or
     * enqueued.
     */
    @POST("api/request?method=viHubIdentifyQuery")
    Call<SDKServerResponse> identifyQuery(@HeaderMap Map<String, String> headerMap, @Body String body);
}
