/*
 * The example start's actions for the SDK's plugin part.
 */
package com.example.game.actions;

import com.example.game.Example;

final class PluginActions {
    private PluginActions() {
    }

    static void register() {
    }
}
