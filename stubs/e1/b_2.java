// Stand-in for the consent SDK's form: showing it obtains consent and it is dismissed with no error.
package e1;

import android.app.Activity;

import java.util.function.Consumer;

public class b_2 {
    public void a(Activity activity, Consumer<e_2> onDismissed) {
        c_2.status = 3;
        c_2.post(() -> onDismissed.accept(null));
    }
}
