/*
 * Stand-in for the Twitter kit's Twitter entry point: keeps the configuration the app initialized
 * the kit with, which the stand-in authorization reads its consumer key from.
 */
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    public static TwitterConfig getConfig() {
        return config;
    }
}
