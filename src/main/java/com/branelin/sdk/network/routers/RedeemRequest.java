/*
 * Redeems a gift code on the SDK server (body: code, timestamp, sign); the answer's data holds
 * the reward in "data", AES-encrypted and Base64-encoded (RedeemManager decrypts it).
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface RedeemRequest {

    @POST("api/request?method=redeem")
    Call<SDKServerResponse> redeem(@HeaderMap Map<String, String> headerMap, @Body String body);
}
