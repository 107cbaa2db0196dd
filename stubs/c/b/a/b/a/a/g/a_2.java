/*
 * Stand-in for the Samsung in-app purchase helper SDK (kept under the shrunk
 * names the app calls). The real SDK cannot be had here, so this small stub
 * is used instead. It answers "unpaid" (store not available, no product, no
 * payment, no owned item) unless a test's own call of a static hook on
 * c.b.a.b.a.a.d.d_2 sets something.
 */
package c.b.a.b.a.a.g;

/** Product base. */
public class a_2 {
    private final String price;

    public a_2(String price) {
        this.price = price;
    }

    /** The price string. */
    public String j() {
        return price;
    }
}
