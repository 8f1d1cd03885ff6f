// Stand-in for the ads SDK's full-screen content callback.
package g0;

public interface l_2 {
    /** Dismissed. */
    void b();

    /** Failed to show. */
    void c(b_2 adError);

    /** Showed. */
    void e();
}
