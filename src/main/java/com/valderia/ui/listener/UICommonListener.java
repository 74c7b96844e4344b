/*
 * Result listener of the older screen entry points (showLoginView with a listener, the guide
 * page): success receives the screen's result, e.g. the UI login token.
 */
package com.valderia.ui.listener;

public interface UICommonListener<T, E> {

    void success(T result);
}
