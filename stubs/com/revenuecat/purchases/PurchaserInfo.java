/*
 * Stand-in for the RevenueCat Purchases SDK. The real SDK cannot be had here,
 * so this small stub is used instead. It answers "unpaid" (billing not
 * supported, no offering, no purchase, no entitlement) unless a test's own
 * call of a static hook on Purchases sets something.
 */
package com.revenuecat.purchases;

public class PurchaserInfo {
    private final EntitlementInfos entitlements;

    public PurchaserInfo(EntitlementInfos entitlements) {
        this.entitlements = entitlements;
    }

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }
}
