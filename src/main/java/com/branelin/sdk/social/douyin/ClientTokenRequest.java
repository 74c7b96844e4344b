/*
 * The Douyin open platform's client-token call: posts client_key, client_secret and grant_type
 * "client_credential" as JSON and gets {"message":"success","data":{"access_token":...}} (or an
 * error_code and description in data).
 */
package com.branelin.sdk.social.douyin;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface ClientTokenRequest {

    @POST("oauth/client_token/")
    Call<SDKServerResponse> getClientToken(@HeaderMap Map<String, String> headerMap, @Body String body);
}
