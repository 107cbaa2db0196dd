/*
 * Stand-in for the Samsung in-app purchase helper SDK (kept under the shrunk
 * names the app calls). The real SDK cannot be had here, so this small stub
 * is used instead. It answers "unpaid" (store not available, no product, no
 * payment, no owned item) unless a test's own call of a static hook on
 * c.b.a.b.a.a.d.d_2 sets something.
 */
package c.b.a.b.a.a.g;

/** A payment. */
public class e_2 {
    private final String itemId;
    private final String passThrough;

    public e_2(String itemId, String passThrough) {
        this.itemId = itemId;
        this.passThrough = passThrough;
    }

    /** A short text describing the purchase, for the log. */
    public String a() {
        return "payment " + itemId + " (" + passThrough + ")";
    }

    /** The pass-through parameter. */
    public String w() {
        return passThrough;
    }

    /** The item id. */
    public String g() {
        return itemId;
    }
}
