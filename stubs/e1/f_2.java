// Stand-in for the consent SDK's entry point.
package e1;

import android.content.Context;

import java.util.function.Consumer;

public class f_2 {
    private static final c_2 information = new c_2();

    public static c_2 a(Context context) {
        return information;
    }

    /** Loads a consent form, when one is available. */
    public static void b(Context context, Consumer<b_2> onLoaded, Consumer<e_2> onFailure) {
        c_2.post(() -> {
            if (c_2.formAvailable) {
                onLoaded.accept(new b_2());
            } else {
                onFailure.accept(new e_2());
            }
        });
    }
}
