/*
 * Server calls of the SDK that no first-commit router covers: the entry configured for a game
 * scene, the surveys the player completed, the server's maintenance state, the player-history
 * upload required for Vietnam, and the web-to-app (HM) info of the player.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface SdkCoreRequest {

    @POST("api/request?method=sceneEntryInfo")
    Call<SDKServerResponse> sceneEntryInfo(@HeaderMap Map<String, String> headerMap, @Body String body);

    @POST("api/request?method=completeSurveyList")
    Call<SDKServerResponse> completeSurveyList(@HeaderMap Map<String, String> headerMap, @Body String body);

    @POST("api/request?method=serveState")
    Call<SDKServerResponse> serveState(@HeaderMap Map<String, String> headerMap, @Body String body);

    @POST("api/request?method=vnUploadInfo")
    Call<SDKServerResponse> vnUploadInfo(@HeaderMap Map<String, String> headerMap, @Body String body);

    @POST("api/request?method=hmInfo")
    Call<SDKServerResponse> hmInfo(@HeaderMap Map<String, String> headerMap, @Body String body);
}
