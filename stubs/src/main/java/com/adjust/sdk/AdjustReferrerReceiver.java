/* Stand-in for the Adjust SDK (not served): takes the install referrer of an INSTALL_REFERRER broadcast. */
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            Adjust.referrerReceived(context, referrer);
        }
    }
}
