/*
 * Asks the account server for a visitor id already tied to this device's Android id.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface FindTouristRequest {

    @POST("api/request?method=findTourist")
    Call<SDKServerResponse> findTourist(@HeaderMap Map<String, String> headerMap, @Body String body);
}
