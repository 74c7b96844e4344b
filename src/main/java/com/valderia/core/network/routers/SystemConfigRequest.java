/*
 * Retrofit service that asks the attribution host for the client's system config: a POST of the
 * signed request body to /attribution/systemConfig. The reply's data is the encrypted config text.
 */
package com.valderia.core.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface SystemConfigRequest {
    @POST("attribution/systemConfig")
    Call<SDKServerResponse> getSystemConfig(@HeaderMap Map<String, String> headers, @Body String body);
}
