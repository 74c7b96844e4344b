/*
 * The example start's actions for the SDK's account part.
 */
package com.example.game.actions;

import com.example.game.Example;

final class AccountActions {
    private AccountActions() {
    }

    static void register() {
    }
}
