/*
 * Fetches the scene-entry (cp link) configuration for one scene; the signed body also names the
 * cpLink method.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface GetCpLinkRequest {

    @POST("api/request?method=cpLink")
    Call<SDKServerResponse> getCpLinkConfig(@HeaderMap Map<String, String> headerMap, @Body String body);
}
