/*
 * Called when a popup or screen of the SDK closes, with what it closed with (null for a plain
 * close, the entered active code for the active-code step).
 */
package com.valderia.ui.listener;

public interface UIDismissListener<T> {

    void onDismiss(T t);
}
