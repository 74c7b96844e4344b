/*
 * Retrofit service for a POST to /v1/setTags that sends caller-supplied headers and a raw string
 * body and yields a Call producing an SDKServerResponse.
 */
package com.ralradex.push.core.network.routers;

import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

public interface SetTagsRequest {
    /*
     *注册Tag
     */
    @POST("/v1/setTags")
    Call<SDKServerResponse> setTags(@HeaderMap Map<String, String> headers, @Body String body);

}
