/*
 * Unlinks one linked account type from the current account, or every type (unlink_all).
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface LogUnlinkRequest {

    @POST("api/request?method=logUnlink")
    Call<SDKServerResponse> logUnlink(@HeaderMap Map<String, String> headerMap, @Body String body);
}
