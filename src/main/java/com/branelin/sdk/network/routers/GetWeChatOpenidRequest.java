/*
 * Exchanges a WeChat authorisation code for the open id data of that WeChat user.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface GetWeChatOpenidRequest {

    @POST("api/request?method=wechatOpenid")
    Call<SDKServerResponse> getOpenid(@HeaderMap Map<String, String> headerMap, @Body String body);
}
