/*
 * Shows each received broadcast's action and full intent URI in a long toast, then passes the same
 * context and intent to Adjust's referrer receiver, which is created anew for every broadcast.
 */
package org.cocos2dx.cpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.adjust.sdk.AdjustReferrerReceiver;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = "Action: " + intent.getAction() + "\n";
        String uri = "URI: " + intent.toUri(Intent.URI_INTENT_SCHEME) + "\n";
        Toast.makeText(context, action + uri, Toast.LENGTH_LONG).show();

        new AdjustReferrerReceiver().onReceive(context, intent);
    }
}
