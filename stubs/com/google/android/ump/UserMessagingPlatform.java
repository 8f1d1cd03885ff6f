// Stand-in for the consent SDK's entry point.
package com.google.android.ump;

import android.content.Context;

import java.util.function.Consumer;

public class UserMessagingPlatform {
    private static final ConsentInformation information = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return information;
    }

    /** Loads a consent form, when one is available. */
    public static void loadConsentForm(Context context, Consumer<ConsentForm> onLoaded,
            Consumer<FormError> onFailure) {
        ConsentInformation.post(() -> {
            if (ConsentInformation.formAvailable) {
                onLoaded.accept(new ConsentForm());
            } else {
                onFailure.accept(new FormError());
            }
        });
    }
}
