/*
 * Stand-in for the Nutaku SDK's NutakuGameHandshakeResponse: the HTTP code and body of the game
 * handshake, or its error message.
 */
package com.nutaku.sdk.gi.gamehandshake;

public class NutakuGameHandshakeResponse {
    private final int responseCode;
    private final String body;
    private final String errorMessage;

    public NutakuGameHandshakeResponse(int responseCode, String body, String errorMessage) {
        this.responseCode = responseCode;
        this.body = body;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return responseCode == 200;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getBody() {
        return body;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
