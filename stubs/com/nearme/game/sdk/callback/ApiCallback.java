/*
 * Stand-in for the OPPO game-center SDK's ApiCallback: success with the answer's content, or
 * failure with a message and a result code.
 */
package com.nearme.game.sdk.callback;

public interface ApiCallback {
    void onSuccess(String content);

    void onFailure(String content, int resultCode);
}
