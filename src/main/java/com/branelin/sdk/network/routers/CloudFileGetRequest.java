/*
 * Fetches the player's cloud file from the SDK server (body: uid, timestamp, sign); the answer's
 * data is the stored file ({uid,fileVersion,fileData,updateTime}).
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface CloudFileGetRequest {

    @POST("api/request?method=cloudFileGet")
    Call<SDKServerResponse> getFile(@HeaderMap Map<String, String> headerMap, @Body String body);
}
