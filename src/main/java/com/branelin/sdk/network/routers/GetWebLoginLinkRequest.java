/*
 * Asks for a web login link for the current character (data: {"link":...}).
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface GetWebLoginLinkRequest {

    @POST("api/request?method=webLoginLink")
    Call<SDKServerResponse> getWebLoginLink(@HeaderMap Map<String, String> headerMap, @Body String body);
}
