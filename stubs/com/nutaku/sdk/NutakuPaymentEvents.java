/*
 * Stand-in for the Nutaku SDK's NutakuPaymentEvents: the listeners that hear how payments ended.
 * The stand-in only ever reports cancels (see NutakuPayment), on the main thread.
 */
package com.nutaku.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only cancelled reports anything, posting onCancelPayment to every listener on the main looper;
 * listeners added before that post runs also hear it.
 */
public final class NutakuPaymentEvents {
    public interface NutakuPaymentEventListener {
        void onCompletePayment(String paymentId);

        void onErrorFromGamePaymentHandlerServer(String paymentId);

        void onCancelPayment(String paymentId);

        void onGenericPaymentFailure(String paymentId, String message);
    }

    private static final List<NutakuPaymentEventListener> listeners = new CopyOnWriteArrayList<>();

    private NutakuPaymentEvents() {
    }

    public static void addEventListener(NutakuPaymentEventListener listener) {
        listeners.add(listener);
    }

    public static void removeEventListener(NutakuPaymentEventListener listener) {
        listeners.remove(listener);
    }

    public static void cancelled(final String paymentId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (NutakuPaymentEventListener listener : listeners) {
                    listener.onCancelPayment(paymentId);
                }
            }
        });
    }
}
