// Stand-in for the consent SDK's consent information: by default consent is not required and no
// form is available. Answers come later on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class ConsentInformation {
    public static int status = ConsentStatus.NOT_REQUIRED;
    public static boolean formAvailable;

    public @interface ConsentStatus {
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public boolean isConsentFormAvailable() {
        return formAvailable;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            Runnable onSuccess, Consumer<FormError> onFailure) {
        post(onSuccess);
    }

    public int getConsentStatus() {
        return status;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
