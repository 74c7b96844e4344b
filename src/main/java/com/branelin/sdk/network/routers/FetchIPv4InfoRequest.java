/*
 * Reads the player's IPv4 information from a lookup URL given in full (the configured IPv4 URL),
 * in the SDK's reply shape with the ip, country, region, city and isp in data.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface FetchIPv4InfoRequest {

    @GET
    Call<SDKServerResponse> fetch(@Url String url);
}
