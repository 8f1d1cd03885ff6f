// Stand-in for the consent SDK's form: showing it obtains consent and it is dismissed with no error.
package com.google.android.ump;

import android.app.Activity;

import java.util.function.Consumer;

public class ConsentForm {
    public void show(Activity activity, Consumer<FormError> onDismissed) {
        ConsentInformation.status = ConsentInformation.ConsentStatus.OBTAINED;
        ConsentInformation.post(() -> onDismissed.accept(null));
    }
}
