/*
 * The example start's actions for the SDK's login part.
 */
package com.example.game.actions;

import com.example.game.Example;

final class LoginActions {
    private LoginActions() {
    }

    static void register() {
    }
}
