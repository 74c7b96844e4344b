/*
 * Stand-in for the Facebook SDK's CallbackManager: the object that login and share register their
 * callbacks with and that the host's onActivityResult is forwarded to. The stand-in login and share
 * answer their callbacks directly, so no activity result ever belongs to it and onActivityResult
 * reports false.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
