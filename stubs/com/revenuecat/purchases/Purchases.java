/*
 * Stand-in for the RevenueCat Purchases SDK. The real SDK cannot be had here,
 * so this small stub is used instead. It answers "unpaid" (billing not
 * supported, no offering, no purchase, no entitlement) unless a test's own
 * call of a static hook on Purchases sets something.
 */
package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.revenuecat.purchases.interfaces.Callback;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Purchases {
    private static Purchases sharedInstance;

    /* Test hook state; reset() puts it back to these defaults. */
    private static boolean billingSupported = false;
    private static Offering currentOffering = null;
    private static final Map<String, EntitlementInfo> heldEntitlements = new HashMap<String, EntitlementInfo>();

    private Purchases() {
    }

    public static synchronized Purchases getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new Purchases();
        }
        return sharedInstance;
    }

    /** Answers the hook value (default false), asynchronously on the main thread. */
    public static void isBillingSupported(Context context, final Callback<Boolean> callback) {
        final Boolean supported = Boolean.valueOf(billingSupported);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onReceived(supported);
            }
        });
    }

    /**
     * Completes only when a test has set entitlements (setEntitlement); the
     * answer then carries those entitlements. Otherwise answers onError.
     */
    public void purchasePackage(Activity activity, Package packageToPurchase, final MakePurchaseListener listener) {
        if (heldEntitlements.isEmpty()) {
            postError(listener, "purchase not available (stand-in billing, no entitlement set)");
            return;
        }
        if (packageToPurchase == null || packageToPurchase.getProduct() == null) {
            postError(listener, "no package to purchase");
            return;
        }
        final Purchase purchase;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "local-order");
            json.put("productId", packageToPurchase.getProduct().getSku());
            json.put("purchaseTime", 0L);
            json.put("purchaseState", 0);
            json.put("purchaseToken", "local-token");
            json.put("acknowledged", true);
            purchase = new Purchase(json.toString(), "");
        } catch (JSONException e) {
            postError(listener, "could not build purchase: " + e.getMessage());
            return;
        }
        final PurchaserInfo info = currentPurchaserInfo();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted(purchase, info);
            }
        });
    }

    /** Answers the currently held entitlements (none by default). */
    public void restorePurchases(final ReceivePurchaserInfoListener listener) {
        final PurchaserInfo info = currentPurchaserInfo();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReceived(info);
            }
        });
    }

    /** Answers Offerings whose current offering is the test-set one, else null. */
    public void getOfferings(final ReceiveOfferingsListener listener) {
        final Offerings offerings = new Offerings(currentOffering);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReceived(offerings);
            }
        });
    }

    /* ---- static test hooks ---- */

    public static void setBillingSupported(boolean supported) {
        billingSupported = supported;
    }

    public static void setCurrentOffering(Offering offering) {
        currentOffering = offering;
    }

    public static void setEntitlement(String id, boolean active) {
        heldEntitlements.put(id, new EntitlementInfo(active));
    }

    public static void reset() {
        billingSupported = false;
        currentOffering = null;
        heldEntitlements.clear();
    }

    /* ---- helpers ---- */

    private static PurchaserInfo currentPurchaserInfo() {
        return new PurchaserInfo(new EntitlementInfos(heldEntitlements));
    }

    private static void postError(final MakePurchaseListener listener, String message) {
        final PurchasesError error = new PurchasesError(message);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error, false);
            }
        });
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
