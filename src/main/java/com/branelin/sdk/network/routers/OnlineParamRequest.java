/*
 * Fetches the online params (the app init): device, SDK, package and publisher info go up, the
 * params and a server timestamp come back.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface OnlineParamRequest {

    @POST("api/request?method=onlineParam")
    Call<SDKServerResponse> getOnlineParam(@HeaderMap Map<String, String> headerMap, @Body String body);
}
