/*
 * Fetches the configuration shown to a logged-in character (content, title, link, button, image).
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface LoggedConfigRequest {

    @POST("api/request?method=loggedConfig")
    Call<SDKServerResponse> getLoggedConfig(@HeaderMap Map<String, String> headerMap, @Body String body);
}
