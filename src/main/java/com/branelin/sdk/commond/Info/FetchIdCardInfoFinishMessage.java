/*
 * Result of CmdFetchIdCardInfo: the data object of the server's reply, the identity the account was
 * verified with ({"birthday":"yyyy-MM-dd",...}).
 */
package com.branelin.sdk.commond.Info;

import org.json.JSONObject;

public class FetchIdCardInfoFinishMessage {
    private final JSONObject jsonMsg;

    public FetchIdCardInfoFinishMessage(JSONObject jsonMsg) {
        this.jsonMsg = jsonMsg;
    }

    public JSONObject getJsonMsg() {
        return jsonMsg;
    }

    @Override
    public String toString() {
        return "FetchIdCardInfoFinishMessage{" + jsonMsg + "}";
    }
}
