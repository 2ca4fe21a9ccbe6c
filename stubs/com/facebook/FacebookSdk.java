// Stand-in for the Facebook SDK's FacebookSdk: remembers that sdkInitialize was called; nothing else
// needs setting up, as the sign-in service is not reached (see FacebookAccountFile).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static boolean initialized;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
