/*
 * Stand-in for the Amazon In-App Purchasing SDK. The real SDK cannot be had
 * here, so this small stub is used instead. It answers "unpaid" (no product
 * data, no purchase, no receipts) unless a test's own call of a static hook
 * on PurchasingService sets something.
 */
package com.amazon.device.iap.model;

import java.util.Date;

public final class Receipt {
    private final String sku;
    private final ProductType productType;
    private final Date cancelDate;

    /** A receipt is canceled when cancelDate is not null. */
    public Receipt(String sku, ProductType productType, Date cancelDate) {
        this.sku = sku;
        this.productType = productType;
        this.cancelDate = cancelDate == null ? null : new Date(cancelDate.getTime());
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public boolean isCanceled() {
        return cancelDate != null;
    }

    public Date getCancelDate() {
        return cancelDate == null ? null : new Date(cancelDate.getTime());
    }
}
