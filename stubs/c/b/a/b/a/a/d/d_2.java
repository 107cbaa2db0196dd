/*
 * Stand-in for the Samsung in-app purchase helper SDK (kept under the shrunk
 * names the app calls). The real SDK cannot be had here, so this small stub
 * is used instead. It answers "unpaid" (store not available, no product, no
 * payment, no owned item) unless a test's own call of a static hook on
 * c.b.a.b.a.a.d.d_2 sets something.
 */
package c.b.a.b.a.a.d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/** The helper: product details, payment and owned list requests. */
public class d_2 {
    private static final int STORE_NOT_AVAILABLE = -1;
    private static final String STORE_NOT_AVAILABLE_MESSAGE = "store not available";

    private static d_2 instance;

    /* Test hook state; reset() puts it back to these defaults. */
    private static String productItemId = null;
    private static String productPrice = null;
    private static String ownedItemId = null;
    private static String paymentItemId = null;
    private static String paymentPassThrough = null;

    private c.b.a.b.a.a.d.a_2.a_3 operationMode = c.b.a.b.a.a.d.a_2.a_3.OPERATION_MODE_PRODUCTION;

    private d_2() {
    }

    /** The instance. */
    public static synchronized d_2 m(Context context) {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    /** Sets the operation mode (kept, has no effect here). */
    public void u(c.b.a.b.a.a.d.a_2.a_3 mode) {
        operationMode = mode;
    }

    /**
     * Product details for the comma-separated item ids. Default: error result
     * and an empty list; code 0 with the test product when asked for its id.
     */
    public void o(String itemIds, final c.b.a.b.a.a.e.b_2 listener) {
        final ArrayList<c.b.a.b.a.a.g.d_2> products = new ArrayList<c.b.a.b.a.a.g.d_2>();
        final c.b.a.b.a.a.g.b_2 result;
        if (productItemId != null && asks(itemIds, productItemId)) {
            products.add(new c.b.a.b.a.a.g.d_2(productItemId, productPrice));
            result = success();
        } else {
            result = notAvailable();
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.e(result, products);
            }
        });
    }

    /** Payment. Default: error result and a null payment; code 0 with the test payment. */
    public void w(String itemId, String passThrough, boolean showSuccessDialog,
                  final c.b.a.b.a.a.e.a_2 listener) {
        final c.b.a.b.a.a.g.e_2 payment;
        final c.b.a.b.a.a.g.b_2 result;
        if (paymentItemId != null) {
            payment = new c.b.a.b.a.a.g.e_2(paymentItemId, paymentPassThrough);
            result = success();
        } else {
            payment = null;
            result = notAvailable();
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.h(result, payment);
            }
        });
    }

    /** Owned list. Default: error result and an empty (non-null) list; code 0 listing the test item. */
    public void n(String productType, final c.b.a.b.a.a.e.c_2 listener) {
        final ArrayList<c.b.a.b.a.a.g.c_2> owned = new ArrayList<c.b.a.b.a.a.g.c_2>();
        final c.b.a.b.a.a.g.b_2 result;
        if (ownedItemId != null) {
            owned.add(new c.b.a.b.a.a.g.c_2(ownedItemId));
            result = success();
        } else {
            result = notAvailable();
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.f(result, owned);
            }
        });
    }

    /* ---- static test hooks ---- */

    public static void setProduct(String itemId, String price) {
        productItemId = itemId;
        productPrice = price;
    }

    public static void setOwnedItem(String itemId) {
        ownedItemId = itemId;
    }

    public static void setPayment(String itemId, String passThrough) {
        paymentItemId = itemId;
        paymentPassThrough = passThrough;
    }

    public static void reset() {
        productItemId = null;
        productPrice = null;
        ownedItemId = null;
        paymentItemId = null;
        paymentPassThrough = null;
    }

    /* ---- helpers ---- */

    private static boolean asks(String itemIds, String itemId) {
        if (itemIds == null) {
            return false;
        }
        for (String asked : itemIds.split(",")) {
            if (asked.trim().equals(itemId)) {
                return true;
            }
        }
        return false;
    }

    private static c.b.a.b.a.a.g.b_2 success() {
        return new c.b.a.b.a.a.g.b_2(0, "success");
    }

    private static c.b.a.b.a.a.g.b_2 notAvailable() {
        return new c.b.a.b.a.a.g.b_2(STORE_NOT_AVAILABLE, STORE_NOT_AVAILABLE_MESSAGE);
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
