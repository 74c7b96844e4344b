/*
 * Retrofit service that posts the collected install fields, {"method":"attribute","params":{...}},
 * to /attribution/attribute; the reply's data is the attribution result.
 */
package com.valderia.core.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface SimpleAttributeRequest {
    @POST("attribution/attribute")
    Call<SDKServerResponse> attribute(@HeaderMap Map<String, String> headers, @Body String body);
}
