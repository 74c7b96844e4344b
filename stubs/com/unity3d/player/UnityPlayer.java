/*
 * Stand-in for the Unity engine's player class: UnitySendMessage is how Java code calls a method
 * on a Unity game object. Here each call is kept (game object, method, message) in a list a run can
 * read, and printed.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Every message sent, oldest first, as {gameObject, method, message}. */
    public static final List<String[]> MESSAGES = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        MESSAGES.add(new String[]{gameObject, method, message});
        System.out.println("[UnityPlayer] " + gameObject + "." + method + "(" + message + ")");
    }
}
