/*
 * The example start's actions for the SDK's social part.
 */
package com.example.game.actions;

import com.example.game.Example;

final class SocialActions {
    private SocialActions() {
    }

    static void register() {
    }
}
