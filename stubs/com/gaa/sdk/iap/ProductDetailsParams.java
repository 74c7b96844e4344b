/*
 * Stand-in for ONE store IAP: the product ids (and type) a details query asks for.
 */
package com.gaa.sdk.iap;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailsParams {
    final List<String> productIdList;

    private ProductDetailsParams(List<String> productIdList) {
        this.productIdList = productIdList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> productIdList = new ArrayList<>();

        public Builder setProductIdList(List<String> productIdList) {
            this.productIdList = productIdList;
            return this;
        }

        /**
         * The type is dropped here, while ONE store's params keep it for the query.
         */
        public Builder setProductType(String productType) {
            return this;
        }

        public ProductDetailsParams build() {
            return new ProductDetailsParams(productIdList);
        }
    }
}
