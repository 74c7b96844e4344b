/*
 * Asks whether the player should be asked to bind a phone number in TapTap builds
 * (data: {"enable":bool,"force":bool,"showPath":...}).
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface TapTapBindConfigRequest {

    @POST("api/request?method=tapTapBindConfig")
    Call<SDKServerResponse> request(@HeaderMap Map<String, String> headerMap, @Body String body);
}
