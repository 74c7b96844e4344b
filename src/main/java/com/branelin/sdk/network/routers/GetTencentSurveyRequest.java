/*
 * Asks the SDK server which survey the player may take at the given character level (body:
 * {"level":n}, signed in the headers); the answer's data is a SurveyInfo (empty link: none).
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface GetTencentSurveyRequest {

    @POST("api/request?method=tencentSurvey")
    Call<SDKServerResponse> getSurvey(@HeaderMap Map<String, String> headerMap, @Body String body);
}
