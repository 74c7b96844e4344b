/*
 * Stand-in for the OPPO game SDK: the result code its callbacks give when the user cancelled.
 */
package com.nearme.game.sdk.common.model;

public final class ApiResult {
    public static final int RESULT_CODE_PAY_CANCEL = 1004;

    private ApiResult() {
    }
}
