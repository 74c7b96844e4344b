/*
 * Stand-in for the Nutaku SDK's NutakuApi (blocking calls, made off the main thread).
 * postGameHandshake answers for the signed-in NutakuCurrentUser with HTTP 200 and the auth code the
 * game server checks in its body's "message" ("nutaku-code-<userid>"); when code among the tests or
 * the example sets {@link #cancel}, the user refuses the game and the handshake answers 403.
 * createPayment creates the payment under a new id ("nutaku-pay-<n>").
 */
package com.nutaku.sdk;

import com.nutaku.sdk.gi.gamehandshake.NutakuGameHandshakeResponse;
import com.nutaku.sdk.gi.model.NutakuPayment;
import com.nutaku.sdk.gi.payment.NutakuCreatePaymentResponse;

import java.util.concurrent.atomic.AtomicInteger;

public final class NutakuApi {
    /** Set to make the user refuse the game handshake. */
    public static volatile boolean cancel = false;

    private static final AtomicInteger payments = new AtomicInteger();

    private NutakuApi() {
    }

    public static NutakuGameHandshakeResponse postGameHandshake() {
        if (cancel) {
            return new NutakuGameHandshakeResponse(403, null, "user refused the game");
        }
        return new NutakuGameHandshakeResponse(200,
                "{\"message\":\"nutaku-code-" + NutakuCurrentUser.getUserId() + "\"}", null);
    }

    public static NutakuCreatePaymentResponse createPayment(NutakuPayment payment, boolean sandbox) {
        return new NutakuCreatePaymentResponse(NutakuPayment.created(payment, "nutaku-pay-" + payments.incrementAndGet()));
    }
}
