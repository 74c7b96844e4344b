/*
 * The Douyin open platform's user-profile schema call: posts {"open_id":...} with the client token
 * in the "access-token" header and gets {"err_no":0,"data":{"schema":"<uri>"}} (or err_no and
 * err_msg), the schema opening the user's page in the Douyin app.
 */
package com.branelin.sdk.social.douyin;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface GetUserProfileRequest {

    @POST("api/douyin/v1/schema/get_user_profile/")
    Call<SDKServerResponse> getClientToken(@HeaderMap Map<String, String> headerMap, @Body String body);
}
