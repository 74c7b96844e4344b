/*
 * What a provider registers for: notification messages shown by the system tray, or pass-through
 * messages handed to the app (the "self" provider after server init).
 */
package com.ralradex.push.core;

public enum JodoPushRegisterType {
    notification,
    passThrough
}
