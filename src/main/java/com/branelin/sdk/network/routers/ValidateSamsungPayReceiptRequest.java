package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

/**
 * Samsung支付认证
 */
public interface ValidateSamsungPayReceiptRequest {

    /**
     * Samsung支付校验
     *
     * @param headerMap 请求头
     * @param body      请求体
     */
    @POST("api/request?method=samsungGalaxyIAPValidate")
    Call<SDKServerResponse> validate(@HeaderMap Map<String,String> headerMap, @Body String body);

}
