/*
 * Stand-in for the Facebook SDK (a sign-in service, not served): initialising keeps the
 * application context; the login and dialogs refuse to start before it.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    static synchronized void checkInitialized() {
        if (applicationContext == null) {
            throw new FacebookException("The SDK has not been initialized: call FacebookSdk.sdkInitialize first");
        }
    }
}
