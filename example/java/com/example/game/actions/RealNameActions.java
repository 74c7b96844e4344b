/*
 * The example start's actions for the SDK's realname part.
 */
package com.example.game.actions;

import com.example.game.Example;

final class RealNameActions {
    private RealNameActions() {
    }

    static void register() {
    }
}
