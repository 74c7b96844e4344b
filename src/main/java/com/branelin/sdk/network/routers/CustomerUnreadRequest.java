/*
 * Asks the SDK server how many customer service messages the signed-in player has not read yet;
 * the answer's data is {"unread":{"<group>":count,...}}.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface CustomerUnreadRequest {

    @POST("api/request?method=customerUnread")
    Call<SDKServerResponse> unread(@HeaderMap Map<String, String> headerMap, @Body String body);
}
