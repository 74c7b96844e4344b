/*
 * Fetches the identity the current account was verified with from the anti-addiction host, once SDK
 * init has succeeded; a game uses it to tell whether the account is verified. The body holds only a
 * signed timestamp. A success state hands the reply's data object on as a
 * FetchIdCardInfoFinishMessage ({"birthday":"yyyy-MM-dd",...}). A refused state (the account is not
 * verified: 5024) ends in 100008 with the server's code and message, data that is not a JSON object
 * in 100011, a non-2xx reply in 100009, a transport failure in 100010, a body that could not be
 * built in 10070.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.SDKServerResponse;
import com.branelin.sdk.commond.Info.FetchIdCardInfoFinishMessage;
import com.branelin.sdk.network.routers.RealNameRequest;
import com.branelin.sdk.task.BaseTaskStartInfo;

import org.json.JSONObject;

import java.util.Map;

import retrofit2.Call;

public class CmdFetchIdCardInfo extends AddictionHostTask<BaseTaskStartInfo, FetchIdCardInfoFinishMessage> {

    @Override
    protected String name() {
        return "fetchIdCardInfo";
    }

    @Override
    protected int bodyErrorCode() {
        return 10070;
    }

    @Override
    protected Call<SDKServerResponse> request(RealNameRequest host, Map<String, String> headers, String body) {
        return host.fetchIdCardInfo(headers, body);
    }

    @Override
    protected boolean succeededStateOnly() {
        return true;
    }

    /** Only the reply's data object: the identity the account was verified with. */
    @Override
    protected FetchIdCardInfoFinishMessage read(SDKServerResponse reply) throws Exception {
        return new FetchIdCardInfoFinishMessage(new JSONObject(reply.getData()));
    }
}
