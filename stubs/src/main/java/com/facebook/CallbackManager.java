/*
 * Stand-in for the Facebook SDK (a sign-in service, not served): hands the answers of the
 * Facebook screens, which come back to the activity's onActivityResult, to the callback registered
 * for their request code.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            FacebookSdk.checkInitialized();
            return new CallbackManagerImpl();
        }
    }
}
