/*
 * Retrofit service that asks the attribution host for the recorded payment event of one payment
 * id ({"method":"dryRunPayEvent",...}), posted to /attribution/payEvent. Blank data means the
 * server holds no record.
 */
package com.valderia.core.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface PayEventRequest {
    @POST("attribution/payEvent")
    Call<SDKServerResponse> getSystemLogs(@HeaderMap Map<String, String> headers, @Body String body);
}
