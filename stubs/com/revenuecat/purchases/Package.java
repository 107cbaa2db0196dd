/*
 * Stand-in for the RevenueCat Purchases SDK. The real SDK cannot be had here,
 * so this small stub is used instead. It answers "unpaid" (billing not
 * supported, no offering, no purchase, no entitlement) unless a test's own
 * call of a static hook on Purchases sets something.
 */
package com.revenuecat.purchases;

import com.android.billingclient.api.SkuDetails;

public class Package {
    private final SkuDetails product;

    public Package(SkuDetails product) {
        this.product = product;
    }

    public SkuDetails getProduct() {
        return product;
    }
}
