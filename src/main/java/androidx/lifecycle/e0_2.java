package androidx.lifecycle;

import android.util.Log;

/** Log lines of the install referrer client. */
public final class e0_2 {

    private static final String TAG = "InstallReferrerClient";

    private e0_2() {
    }

    public static void f(String message) {
        Log.i(TAG, message);
    }

    public static void g(String message) {
        Log.w(TAG, message);
    }
}
