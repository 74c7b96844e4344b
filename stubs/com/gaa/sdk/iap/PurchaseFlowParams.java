/*
 * Stand-in for ONE store IAP: what a purchase flow buys.
 */
package com.gaa.sdk.iap;

public class PurchaseFlowParams {
    final String productId;

    private PurchaseFlowParams(String productId) {
        this.productId = productId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productId;

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Type and payload are ignored in this stub, unlike ONE store, which keeps both.
         */
        public Builder setProductType(String productType) {
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            return this;
        }

        public PurchaseFlowParams build() {
            return new PurchaseFlowParams(productId);
        }
    }
}
