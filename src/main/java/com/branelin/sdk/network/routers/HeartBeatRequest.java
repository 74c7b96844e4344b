/*
 * Reports accumulated online time to the anti-addiction server, which answers the total play time
 * (data: {"total_time":n}).
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface HeartBeatRequest {

    @POST("api/request?method=heartBeat")
    Call<SDKServerResponse> heartBeat(@HeaderMap Map<String, String> headerMap, @Body String body);
}
