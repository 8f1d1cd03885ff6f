// Stand-in for the ads SDK's interstitial: it fills only when a test sets fill; answers come later
// on the main thread.
package t0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class a_2 {
    public static boolean fill;
    public static boolean shown;
    private g0.l_2 callback;

    public static void b(Context context, String adUnitId, g0.g_2 request, b_2 loadCallback) {
        post(() -> {
            if (fill) {
                loadCallback.b(new a_2());
            } else {
                loadCallback.a(new g0.m_2());
            }
        });
    }

    public void c(g0.l_2 callback) {
        this.callback = callback;
    }

    /** Shows the ad, which the user then closes. */
    public void e(Activity activity) {
        shown = true;
        post(() -> {
            callback.e();
            callback.b();
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
