/* Stand-in for the AppsFlyer SDK (not served): told whether the start came with a deep link. */
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult result);
}
