/*
 * Result of the real-name tasks (CmdQueryRealnameInfo, CmdRealnameAuthentication,
 * CmdFetchPaidAmount): the server's whole reply as JSON, {"state":{"code":..,"msg":..},"data":..}.
 * The managers read the state code themselves, since most real-name answers (not authenticated,
 * verifying, ID illegal, ...) come as non-zero states that still count as a finished task.
 */
package com.branelin.sdk.commond.Info;

import org.json.JSONObject;

public class RealNameInfoFinishMessage {
    private final JSONObject jsonMsg;

    public RealNameInfoFinishMessage(JSONObject jsonMsg) {
        this.jsonMsg = jsonMsg;
    }

    public JSONObject getJsonMsg() {
        return jsonMsg;
    }

    @Override
    public String toString() {
        return "RealNameInfoFinishMessage{" + jsonMsg + "}";
    }
}
