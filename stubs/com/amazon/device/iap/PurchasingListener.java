/*
 * Stand-in for the Amazon In-App Purchasing SDK. The real SDK cannot be had
 * here, so this small stub is used instead. It answers "unpaid" (no product
 * data, no purchase, no receipts) unless a test's own call of a static hook
 * on PurchasingService sets something.
 */
package com.amazon.device.iap;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

public interface PurchasingListener {
    void onProductDataResponse(ProductDataResponse response);

    void onPurchaseResponse(PurchaseResponse response);

    void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);

    void onUserDataResponse(UserDataResponse response);
}
