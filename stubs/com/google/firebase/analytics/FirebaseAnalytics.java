/*
 * Stand-in for Firebase's FirebaseAnalytics: keeps every logged event as a text line in
 * {@link #received}. Event names the SDK uses are in Event.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    public static final List<String> received = new CopyOnWriteArrayList<>();
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static final class Event {
        public static final String PURCHASE = "purchase";
        public static final String ADD_TO_CART = "add_to_cart";

        private Event() {
        }
    }

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        received.add("logEvent " + name + " " + params);
    }
}
