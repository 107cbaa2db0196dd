/*
 * Stand-in for the Samsung in-app purchase helper SDK (kept under the shrunk
 * names the app calls). The real SDK cannot be had here, so this small stub
 * is used instead. It answers "unpaid" (store not available, no product, no
 * payment, no owned item) unless a test's own call of a static hook on
 * c.b.a.b.a.a.d.d_2 sets something.
 */
package c.b.a.b.a.a.g;

/** A product: item id and price string. */
public class d_2 extends a_2 {
    @SuppressWarnings("unused") // held as in the SDK; the app reads only the price
    private final String itemId;

    public d_2(String itemId, String price) {
        super(price);
        this.itemId = itemId;
    }
}
