/*
 * Stand-in for ONE store IAP: the answer to a product details query.
 */
package com.gaa.sdk.iap;

import java.util.List;

public interface ProductDetailsListener {
    void onProductDetailsResponse(IapResult result, List<ProductDetail> productDetails);
}
