/*
 * Stand-in for the Samsung in-app purchase helper SDK (kept under the shrunk
 * names the app calls). The real SDK cannot be had here, so this small stub
 * is used instead. It answers "unpaid" (store not available, no product, no
 * payment, no owned item) unless a test's own call of a static hook on
 * c.b.a.b.a.a.d.d_2 sets something.
 */
package c.b.a.b.a.a.d;

/** Holder of the operation mode enum. */
public final class a_2 {
    private a_2() {
    }

    public enum a_3 {
        OPERATION_MODE_PRODUCTION, OPERATION_MODE_TEST, OPERATION_MODE_TEST_FAILURE
    }
}
