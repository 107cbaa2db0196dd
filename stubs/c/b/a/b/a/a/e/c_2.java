/*
 * Stand-in for the Samsung in-app purchase helper SDK (kept under the shrunk
 * names the app calls). The real SDK cannot be had here, so this small stub
 * is used instead. It answers "unpaid" (store not available, no product, no
 * payment, no owned item) unless a test's own call of a static hook on
 * c.b.a.b.a.a.d.d_2 sets something.
 */
package c.b.a.b.a.a.e;

import java.util.ArrayList;

/** Owned list listener. */
public interface c_2 {
    void f(c.b.a.b.a.a.g.b_2 result, ArrayList<c.b.a.b.a.a.g.c_2> purchases);
}
