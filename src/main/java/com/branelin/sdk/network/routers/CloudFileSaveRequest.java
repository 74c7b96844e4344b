/*
 * Saves the player's cloud file on the SDK server (body: uid, fileVersion, fileData, timestamp,
 * sign); the answer's data describes the stored file ({uid,fileVersion,updateTime}).
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface CloudFileSaveRequest {

    @POST("api/request?method=cloudFileSave")
    Call<SDKServerResponse> saveFile(@HeaderMap Map<String, String> headerMap, @Body String body);
}
