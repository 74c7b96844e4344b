/*
 * Retrofit service for uploading one batch of analytics events: a POST to /clientlog/{flow}, where
 * flow is the upload package name (analyze_flow). The signed cgi/timestamp/key parameters go in
 * the query, the batch (JSON array text, or its gzip bytes) is the body.
 */
package com.valderia.core.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface AnalysisUploadRequest {
    @POST("clientlog/{flow}")
    Call<SDKServerResponse> uploadEvents(@Path("flow") String flow, @HeaderMap Map<String, String> headers,
                                         @QueryMap Map<String, String> params, @Body RequestBody body);
}
