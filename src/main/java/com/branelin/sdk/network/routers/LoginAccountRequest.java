/*
 * The account server's login calls: login with a channel account, bind a channel account to the
 * logged-in one, check a session token, send an email code, reset a password and change the bound
 * phone. Each posts a signed JSON body.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface LoginAccountRequest {

    @POST("api/request?method=login")
    Call<SDKServerResponse> login(@HeaderMap Map<String, String> headerMap, @Body String body);

    @POST("api/request?method=bindAccount")
    Call<SDKServerResponse> bind(@HeaderMap Map<String, String> headerMap, @Body String body);

    @POST("api/request?method=verifySessionToken")
    Call<SDKServerResponse> verifySessionToken(@HeaderMap Map<String, String> headerMap, @Body String body);

    @POST("api/request?method=emailAuthCode")
    Call<SDKServerResponse> getEmailAuthCode(@HeaderMap Map<String, String> headerMap, @Body String body);

    @POST("api/request?method=resetPassword")
    Call<SDKServerResponse> resetPassword(@HeaderMap Map<String, String> headerMap, @Body String body);

    @POST("api/request?method=changeBindPhone")
    Call<SDKServerResponse> changeBindPhone(@HeaderMap Map<String, String> headerMap, @Body String body);
}
