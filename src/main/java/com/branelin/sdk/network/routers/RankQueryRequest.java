/*
 * Asks the SDK server for one page of a ranking (body: uid, page, size, timestamp, sign); the
 * answer's data is the page ({page,size,total,list:[{rank,uid,score}]}).
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface RankQueryRequest {

    @POST("api/request?method=rankQuery")
    Call<SDKServerResponse> rankQuery(@HeaderMap Map<String, String> headerMap, @Body String body);
}
