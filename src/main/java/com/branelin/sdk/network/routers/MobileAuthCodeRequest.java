/*
 * Asks the account server to send an SMS verification code to a phone number.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface MobileAuthCodeRequest {

    @POST("api/request?method=mobileAuthCode")
    Call<SDKServerResponse> getMobileAuthCode(@HeaderMap Map<String, String> headerMap, @Body String body);
}
