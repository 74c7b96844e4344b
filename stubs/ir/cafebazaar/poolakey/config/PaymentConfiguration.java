/*
 * Stand-in for Poolakey: the payment configuration (its security check). Kept only.
 */
package ir.cafebazaar.poolakey.config;

public class PaymentConfiguration {
    private final SecurityCheck localSecurityCheck;

    public PaymentConfiguration(SecurityCheck localSecurityCheck) {
        this.localSecurityCheck = localSecurityCheck;
    }

    public SecurityCheck getLocalSecurityCheck() {
        return localSecurityCheck;
    }
}
