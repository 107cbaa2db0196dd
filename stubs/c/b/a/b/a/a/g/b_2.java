/*
 * Stand-in for the Samsung in-app purchase helper SDK (kept under the shrunk
 * names the app calls). The real SDK cannot be had here, so this small stub
 * is used instead. It answers "unpaid" (store not available, no product, no
 * payment, no owned item) unless a test's own call of a static hook on
 * c.b.a.b.a.a.d.d_2 sets something.
 */
package c.b.a.b.a.a.g;

/** Result of a request: error code (0 means success) and message. */
public class b_2 {
    private final int errorCode;
    private final String message;

    public b_2(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    /** The message. */
    public String a() {
        return message;
    }

    /** The error code; 0 means success. */
    public int b() {
        return errorCode;
    }
}
