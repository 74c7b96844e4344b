/*
 * Retrofit service for a POST to /v1/passThrough that sends caller-supplied headers and a raw
 * string body and yields a Call producing an SDKServerResponse.
 */
package com.ralradex.push.core.network.routers;

import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

public interface PassThroughInitRequest {
    /*
     * 透传初始化
     */
    @POST("/v1/passThrough")
    Call<SDKServerResponse> passThroughInit(@HeaderMap Map<String, String> headers, @Body String string);

}
