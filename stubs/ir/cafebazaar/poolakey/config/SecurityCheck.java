/*
 * Stand-in for Poolakey: whether purchase data is checked against the app's public key. Kept only.
 */
package ir.cafebazaar.poolakey.config;

public class SecurityCheck {
    private SecurityCheck() {
    }

    public static class Enable extends SecurityCheck {
        private final String rsaPublicKey;

        public Enable(String rsaPublicKey) {
            this.rsaPublicKey = rsaPublicKey;
        }

        public String getRsaPublicKey() {
            return rsaPublicKey;
        }
    }
}
