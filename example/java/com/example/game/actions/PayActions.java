/*
 * The example start's actions for the SDK's pay part.
 */
package com.example.game.actions;

import com.example.game.Example;

final class PayActions {
    private PayActions() {
    }

    static void register() {
    }
}
