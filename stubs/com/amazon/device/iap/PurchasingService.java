/*
 * Stand-in for the Amazon In-App Purchasing SDK. The real SDK cannot be had
 * here, so this small stub is used instead. It answers "unpaid" (no product
 * data, no purchase, no receipts) unless a test's own call of a static hook
 * on PurchasingService sets something.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
    /** No app store here: every answer carries this fixed local user. */
    private static final UserData LOCAL_USER = new UserData("local");

    private static PurchasingListener listener;

    /* Test hook state; reset() puts it back to these defaults. */
    private static Product product = null;
    private static Receipt purchaseReceipt = null;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /**
     * Default: NOT_SUPPORTED with empty maps. With a test product set:
     * SUCCESSFUL, that product under its sku if asked for, other skus unavailable.
     */
    public static RequestId getProductData(Set<String> skus) {
        final RequestId requestId = new RequestId();
        final ProductDataResponse response;
        if (product == null) {
            response = new ProductDataResponse(requestId, ProductDataResponse.RequestStatus.NOT_SUPPORTED,
                    new HashSet<String>(), new HashMap<String, Product>());
        } else {
            Set<String> unavailable = new HashSet<String>();
            Map<String, Product> found = new HashMap<String, Product>();
            for (String sku : skus) {
                if (sku != null && sku.equals(product.getSku())) {
                    found.put(sku, product);
                } else {
                    unavailable.add(sku);
                }
            }
            response = new ProductDataResponse(requestId, ProductDataResponse.RequestStatus.SUCCESSFUL,
                    unavailable, found);
        }
        final PurchasingListener target = listener;
        post(target, new Runnable() {
            @Override
            public void run() {
                target.onProductDataResponse(response);
            }
        });
        return requestId;
    }

    /** Default: FAILED with a null receipt. With a test receipt set: SUCCESSFUL with it. */
    public static RequestId purchase(String sku) {
        final RequestId requestId = new RequestId();
        final PurchaseResponse response;
        if (purchaseReceipt == null) {
            response = new PurchaseResponse(requestId, LOCAL_USER, null, PurchaseResponse.RequestStatus.FAILED);
        } else {
            response = new PurchaseResponse(requestId, LOCAL_USER, purchaseReceipt,
                    PurchaseResponse.RequestStatus.SUCCESSFUL);
        }
        final PurchasingListener target = listener;
        post(target, new Runnable() {
            @Override
            public void run() {
                target.onPurchaseResponse(response);
            }
        });
        return requestId;
    }

    /** SUCCESSFUL, hasMore false; lists the test receipt if one is set, else no receipts. */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        List<Receipt> receipts = new ArrayList<Receipt>();
        if (purchaseReceipt != null) {
            receipts.add(purchaseReceipt);
        }
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId, LOCAL_USER,
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts, false);
        final PurchasingListener target = listener;
        post(target, new Runnable() {
            @Override
            public void run() {
                target.onPurchaseUpdatesResponse(response);
            }
        });
        return requestId;
    }

    /** Always NOT_SUPPORTED (with the fixed local user). */
    public static RequestId getUserData() {
        final RequestId requestId = new RequestId();
        final UserDataResponse response = new UserDataResponse(requestId, LOCAL_USER,
                UserDataResponse.RequestStatus.NOT_SUPPORTED);
        final PurchasingListener target = listener;
        post(target, new Runnable() {
            @Override
            public void run() {
                target.onUserDataResponse(response);
            }
        });
        return requestId;
    }

    /* ---- static test hooks ---- */

    public static void setProduct(Product testProduct) {
        product = testProduct;
    }

    public static void setPurchaseReceipt(Receipt receipt) {
        purchaseReceipt = receipt;
    }

    /** Clears the test hooks (product, receipt); the registered listener is kept. */
    public static void reset() {
        product = null;
        purchaseReceipt = null;
    }

    /* ---- helpers ---- */

    /** Posts the answer on the main thread; dropped when no listener is registered. */
    private static void post(PurchasingListener target, Runnable answer) {
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
