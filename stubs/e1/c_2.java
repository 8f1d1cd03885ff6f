// Stand-in for the consent SDK's consent information. Status: 0 unknown, 1 not required,
// 2 required, 3 obtained; by default not required with no form. Answers come later on the main thread.
package e1;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class c_2 {
    public static int status = 1;
    public static boolean formAvailable;

    /** Whether a consent form is available. */
    public boolean a() {
        return formAvailable;
    }

    /** Requests an update of the consent information. */
    public void b(Activity activity, d_2 params, Runnable onSuccess, Consumer<e_2> onFailure) {
        post(onSuccess);
    }

    public int c() {
        return status;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
