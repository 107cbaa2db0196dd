/*
 * Stand-in for the RevenueCat Purchases SDK. The real SDK cannot be had here,
 * so this small stub is used instead. It answers "unpaid" (billing not
 * supported, no offering, no purchase, no entitlement) unless a test's own
 * call of a static hook on Purchases sets something.
 */
package com.revenuecat.purchases;

import java.util.HashMap;
import java.util.Map;

public class EntitlementInfos {
    private final Map<String, EntitlementInfo> all;

    public EntitlementInfos(Map<String, EntitlementInfo> all) {
        this.all = new HashMap<String, EntitlementInfo>(all);
    }

    /** Returns the entitlement with this identifier, or null when absent. */
    public EntitlementInfo get(String identifier) {
        return all.get(identifier);
    }
}
