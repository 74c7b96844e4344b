/*
 * The account server's invite-bonus calls: list the current player's invite bonuses (data: an
 * array of {"total","category","bonusList":[{"inviteId","pkey","accept"}]}) and accept one of them
 * (body: inviter_user_id, id = the bonus pkey).
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface InviteBonusRequest {

    @POST("api/request?method=inviteBonusList")
    Call<SDKServerResponse> list(@HeaderMap Map<String, String> headerMap, @Body String body);

    @POST("api/request?method=acceptInviteBonus")
    Call<SDKServerResponse> accept(@HeaderMap Map<String, String> headerMap, @Body String body);
}
