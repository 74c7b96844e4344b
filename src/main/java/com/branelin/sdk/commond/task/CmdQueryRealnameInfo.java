/*
 * Asks the anti-addiction host for the real-name state of the current player (the server knows the
 * player from the session and device headers) once SDK init has succeeded. The body holds only a
 * signed timestamp. Every reply that arrives is handed on whole as a RealNameInfoFinishMessage,
 * whatever its state code: BranelinSDKRealNameManager maps the codes (0 verified with the birthday,
 * 5024 not authenticated, 5026 verifying, ...) to real-name statuses. Only a request that could not
 * be made or answered ends in onError: 10068 when the body could not be built, 100009 for a non-2xx
 * reply, 100010 for a transport failure.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.SDKServerResponse;
import com.branelin.sdk.commond.Info.RealNameInfoFinishMessage;
import com.branelin.sdk.network.routers.RealNameRequest;
import com.branelin.sdk.task.BaseTaskStartInfo;

import org.json.JSONObject;

import java.util.Map;

import retrofit2.Call;

public class CmdQueryRealnameInfo extends AddictionHostTask<BaseTaskStartInfo, RealNameInfoFinishMessage> {

    @Override
    protected String name() {
        return "queryRealnameInfo";
    }

    @Override
    protected int bodyErrorCode() {
        return 10068;
    }

    @Override
    protected Call<SDKServerResponse> request(RealNameRequest host, Map<String, String> headers, String body) {
        return host.queryRealnameInfo(headers, body);
    }

    @Override
    protected RealNameInfoFinishMessage read(SDKServerResponse reply) throws Exception {
        return new RealNameInfoFinishMessage(new JSONObject(reply.getOriginData()));
    }
}
