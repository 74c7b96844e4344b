/*
 * The example start's actions for the SDK's ads part.
 */
package com.example.game.actions;

import com.example.game.Example;

final class AdsActions {
    private AdsActions() {
    }

    static void register() {
    }
}
