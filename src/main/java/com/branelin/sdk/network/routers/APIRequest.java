/*
 * General API call: the JSON body names its method and module itself (for example payStatus /
 * payment), so one route serves them.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface APIRequest {

    @POST("api/request")
    Call<SDKServerResponse> request(@HeaderMap Map<String, String> headerMap, @Body String body);
}
