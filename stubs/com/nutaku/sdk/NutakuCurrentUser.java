/*
 * Stand-in for the Nutaku SDK's NutakuCurrentUser: the Nutaku user signed in on the stand-in device.
 * It is always one fresh, valid session (user id 10000001, nickname "nutaku_player", a game token
 * naming the id), so the SDK goes straight to the game handshake.
 */
package com.nutaku.sdk;

public final class NutakuCurrentUser {
    private static final long USER_ID = 10000001L;

    private NutakuCurrentUser() {
    }

    public static boolean isValidAndFresh() {
        return true;
    }

    public static long getUserId() {
        return USER_ID;
    }

    public static String getUserNickname() {
        return "nutaku_player";
    }

    public static String getNUGT() {
        return "nugt-" + USER_ID;
    }
}
