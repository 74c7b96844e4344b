/*
 * Sends a push from the logged-in player to friends; the body names the friends' uids, the title
 * and the content, and the server answers the push's id (data: {"pushId":...}).
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface FriendPushRequest {

    @POST("api/request?method=friendPush")
    Call<SDKServerResponse> friendPush(@HeaderMap Map<String, String> headerMap, @Body String body);
}
