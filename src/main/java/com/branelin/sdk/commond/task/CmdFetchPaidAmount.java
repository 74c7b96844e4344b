/*
 * Asks the anti-addiction host, before an order, how much the player has paid and whether the order
 * amount may be paid (the minors' limits), once SDK init has succeeded. The order amount is the one
 * the caller stored with BranelinSDKRealNameManager.setAmount; it is also kept as the query amount
 * of BranelinSDKRealnamePaidAmountInfo. The signed body holds amount and a timestamp. A success
 * state hands on the whole reply as a RealNameInfoFinishMessage, whose data the managers read
 * ({"amount":n,"status":"NORMAL"|"FORBIDDEN_..."}). A refused state ends in 100008 with the server's
 * code and message, a non-2xx reply in 100009, a transport failure in 100010, a body that could not
 * be built in 10071.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.SDKServerResponse;
import com.branelin.sdk.commond.Info.RealNameInfoFinishMessage;
import com.branelin.sdk.network.routers.RealNameRequest;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnamePaidAmountInfo;
import com.branelin.sdk.task.BaseTaskStartInfo;

import org.json.JSONObject;

import java.util.Map;

import retrofit2.Call;

public class CmdFetchPaidAmount extends AddictionHostTask<BaseTaskStartInfo, RealNameInfoFinishMessage> {

    @Override
    protected String name() {
        return "fetchPaidAmount";
    }

    @Override
    protected int bodyErrorCode() {
        return 10071;
    }

    @Override
    protected void fields(BaseTaskStartInfo startInfo, JSONObject body) throws Exception {
        int amount = BranelinSDKRealNameManager.getAmount();
        BranelinSDKRealnamePaidAmountInfo.setQueryAmount(amount);
        body.put("amount", amount);
    }

    @Override
    protected Call<SDKServerResponse> request(RealNameRequest host, Map<String, String> headers, String body) {
        return host.fetchPaidAmount(headers, body);
    }

    @Override
    protected boolean succeededStateOnly() {
        return true;
    }

    @Override
    protected RealNameInfoFinishMessage read(SDKServerResponse reply) throws Exception {
        return new RealNameInfoFinishMessage(new JSONObject(reply.getOriginData()));
    }
}
