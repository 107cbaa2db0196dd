/*
 * Stand-in for the Amazon In-App Purchasing SDK. The real SDK cannot be had
 * here, so this small stub is used instead. It answers "unpaid" (no product
 * data, no purchase, no receipts) unless a test's own call of a static hook
 * on PurchasingService sets something.
 */
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String id;

    public RequestId() {
        this.id = UUID.randomUUID().toString();
    }

    @Override
    public String toString() {
        return id;
    }
}
