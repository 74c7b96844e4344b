/*
 * Registers every part's example actions.
 */
package com.example.game.actions;

public final class Actions {
    private Actions() {
    }

    /**
     * Calls register once on each of the twelve action groups, in the order listed; in AdsActions
     * that call adds each ads command name, with its handler, through Example.register.
     */
    public static void registerAll() {
        CoreActions.register();
        AccountActions.register();
        AdsActions.register();
        PushActions.register();
        LoginActions.register();
        PayActions.register();
        StoreActions.register();
        SocialActions.register();
        RealNameActions.register();
        UiActions.register();
        UiOtherActions.register();
        PluginActions.register();
    }
}
