/* Stand-in for the AppsFlyer SDK (not served): the answer to a start or an event. */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
