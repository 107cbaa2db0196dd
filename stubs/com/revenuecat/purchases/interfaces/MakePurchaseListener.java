/*
 * Stand-in for the RevenueCat Purchases SDK. The real SDK cannot be had here,
 * so this small stub is used instead. It answers "unpaid" (billing not
 * supported, no offering, no purchase, no entitlement) unless a test's own
 * call of a static hook on Purchases sets something.
 */
package com.revenuecat.purchases.interfaces;

import com.android.billingclient.api.Purchase;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;

public interface MakePurchaseListener {
    void onCompleted(Purchase purchase, PurchaserInfo info);

    void onError(PurchasesError error, boolean userCancelled);
}
