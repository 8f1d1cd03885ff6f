// Stand-in for the ads SDK's interstitial load callback.
package t0;

public interface b_2 {
    /** Failed to load. */
    void a(g0.m_2 loadAdError);

    /** Loaded: the interstitial. */
    void b(Object ad);
}
