/* Stand-in for SafeDK (not served): its start hook has nothing to set up here. */
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
    }
}
