/*
 * The example start's actions for the SDK's core part.
 */
package com.example.game.actions;

import com.example.game.Example;

final class CoreActions {
    private CoreActions() {
    }

    static void register() {
    }
}
