/*
 * Stand-in for the Twitter kit's TwitterConfig: the context, logger, consumer key pair and debug
 * flag that Twitter.initialize takes.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    private final TwitterAuthConfig twitterAuthConfig;

    private TwitterConfig(TwitterAuthConfig twitterAuthConfig) {
        this.twitterAuthConfig = twitterAuthConfig;
    }

    public TwitterAuthConfig getAuthConfig() {
        return twitterAuthConfig;
    }

    public static class Builder {
        private final Context context;
        private TwitterAuthConfig twitterAuthConfig;
        private DefaultLogger logger;
        private boolean debug;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder logger(DefaultLogger logger) {
            this.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.twitterAuthConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Only the auth config survives build in this stub; the context, logger and debug flag are
         * dropped, unlike the Twitter kit's config, which keeps them.
         */
        public TwitterConfig build() {
            return new TwitterConfig(twitterAuthConfig);
        }
    }
}
