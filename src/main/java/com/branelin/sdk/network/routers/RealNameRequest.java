/*
 * The anti-addiction server's real-name calls: query the account's real-name state, authenticate
 * with a name and ID number, report online time for the minors' play-time limits (data: online
 * times and status), fetch the verified identity, and ask about the paid amount and paying status
 * before an order.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface RealNameRequest {

    @POST("api/request?method=realnameQuery")
    Call<SDKServerResponse> queryRealnameInfo(@HeaderMap Map<String, String> headerMap, @Body String body);

    @POST("api/request?method=realnameAuth")
    Call<SDKServerResponse> realnameAuthentication(@HeaderMap Map<String, String> headerMap, @Body String body);

    @POST("api/request?method=addictionHeartBeat")
    Call<SDKServerResponse> addictionHeartBeat(@HeaderMap Map<String, String> headerMap, @Body String body);

    @POST("api/request?method=idCardInfo")
    Call<SDKServerResponse> fetchIdCardInfo(@HeaderMap Map<String, String> headerMap, @Body String body);

    @POST("api/request?method=paidAmount")
    Call<SDKServerResponse> fetchPaidAmount(@HeaderMap Map<String, String> headerMap, @Body String body);
}
