// Stand-in for the Google Mobile Ads SDK entry point, which is not served here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    public static boolean initialized;

    /** Initialises the SDK; the listener hears it later on the main thread. */
    public static void a(Context context, m0.c_2 listener) {
        initialized = true;
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new m0.b_2()));
    }
}
