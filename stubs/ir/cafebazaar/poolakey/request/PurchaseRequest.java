/*
 * Stand-in for Poolakey: what a purchase buys (product id, developer payload, dynamic price token).
 */
package ir.cafebazaar.poolakey.request;

public class PurchaseRequest {
    private final String productId;
    private final String payload;
    private final String dynamicPriceToken;

    public PurchaseRequest(String productId, String payload, String dynamicPriceToken) {
        this.productId = productId;
        this.payload = payload;
        this.dynamicPriceToken = dynamicPriceToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getPayload() {
        return payload;
    }
}
