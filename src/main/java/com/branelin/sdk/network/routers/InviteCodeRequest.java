/*
 * The account server's invite-code calls: create the current player's code, upload the code of the
 * player who invited them, and list the players who entered the current player's code.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface InviteCodeRequest {

    @POST("api/request?method=createInviteCode")
    Call<SDKServerResponse> create(@HeaderMap Map<String, String> headerMap, @Body String body);

    @POST("api/request?method=uploadInviteCode")
    Call<SDKServerResponse> upload(@HeaderMap Map<String, String> headerMap, @Body String body);

    @POST("api/request?method=inviteeList")
    Call<SDKServerResponse> invitees(@HeaderMap Map<String, String> headerMap, @Body String body);
}
