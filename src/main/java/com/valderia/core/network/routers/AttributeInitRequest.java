/*
 * Retrofit service for the attribution host's first-install handshake: a POST of the signed
 * {"method":"init","params":{...,"active":0}} body to /attribution/init.
 */
package com.valderia.core.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface AttributeInitRequest {
    @POST("attribution/init")
    Call<SDKServerResponse> init(@HeaderMap Map<String, String> headers, @Body String body);
}
