/*
 * Ends the current session on the account server; the session travels in the headers, so there is
 * no body.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface LogoutAccountRequest {

    @POST("api/request?method=logout")
    Call<SDKServerResponse> logoutAccount(@HeaderMap Map<String, String> headerMap);
}
