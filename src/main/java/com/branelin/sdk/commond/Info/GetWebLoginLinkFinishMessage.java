/*
 * Result of CmdGetWebLoginLink: the web login link the server made for the current character.
 * parseInfo reads it from the response data; a data text that is not JSON or has no "link" key
 * throws, which the task reports as a data error.
 */
package com.branelin.sdk.commond.Info;

import org.json.JSONObject;

public class GetWebLoginLinkFinishMessage {
    private final String link;

    private GetWebLoginLinkFinishMessage(String link) {
        this.link = link;
    }

    public static GetWebLoginLinkFinishMessage parseInfo(String data) throws Exception {
        JSONObject jsonObject = new JSONObject(data);
        return new GetWebLoginLinkFinishMessage(jsonObject.getString("link"));
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return "GetWebLoginLinkFinishMessage{link='" + link + "'}";
    }
}
