/*
 * The example start's actions for the SDK's ui part.
 */
package com.example.game.actions;

import com.example.game.Example;

final class UiActions {
    private UiActions() {
    }

    static void register() {
    }
}
