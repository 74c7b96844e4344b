/*
 * Retrofit service for the analyze host's clock: a GET to /time with the shared headers and the
 * signed cgi/timestamp parameters as query. The reply carries the server's timestamp.
 */
package com.valderia.core.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

public interface AnalysisFetchServerTimeRequest {
    @GET("time")
    Call<SDKServerResponse> fetchServerTime(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);
}
