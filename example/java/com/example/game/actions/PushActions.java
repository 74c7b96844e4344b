/*
 * The example start's actions for the SDK's push part.
 */
package com.example.game.actions;

import com.example.game.Example;

final class PushActions {
    private PushActions() {
    }

    static void register() {
    }
}
