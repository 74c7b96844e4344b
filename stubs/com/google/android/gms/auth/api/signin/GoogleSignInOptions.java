/*
 * Stand-in for Google Play services' GoogleSignInOptions: what a sign-in asks for (profile, email,
 * an ID token for a client id), built from one of the default option sets.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * No profile is asked for here; Play services' default set asks for the id and profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false, null);
    /**
     * Equals DEFAULT_SIGN_IN here; Play services' games set also asks for the games scope.
     */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(false, false, null);

    final boolean profile;
    final boolean email;
    final String idTokenClientId;

    private GoogleSignInOptions(boolean profile, boolean email, String idTokenClientId) {
        this.profile = profile;
        this.email = email;
        this.idTokenClientId = idTokenClientId;
    }

    public static final class Builder {
        private boolean profile;
        private boolean email;
        private String idTokenClientId;

        public Builder(GoogleSignInOptions base) {
            profile = base.profile;
            email = base.email;
            idTokenClientId = base.idTokenClientId;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(profile, email, idTokenClientId);
        }
    }
}
