/*
 * Stand-in for Poolakey: one purchase the stand-in store made (only when a test set Payment.paid).
 */
package ir.cafebazaar.poolakey.entity;

public class PurchaseInfo {
    private final String productId;
    private final String purchaseToken;
    private final String payload;

    public PurchaseInfo(String productId, String purchaseToken, String payload) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.payload = payload;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(productId=" + productId + ", purchaseToken=" + purchaseToken + ", payload=" + payload + ")";
    }
}
