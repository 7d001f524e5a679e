/* Stand-in for the AppsFlyer SDK (not served): a found deep link's values. */
package com.appsflyer.deeplink;

import java.util.Map;

public class DeepLink {
    private final Map<String, String> values;
    private final boolean deferred;

    public DeepLink(Map<String, String> values, boolean deferred) {
        this.values = values;
        this.deferred = deferred;
    }

    public String getAfSub2() {
        return values.get("af_sub2");
    }

    public boolean isDeferred() {
        return deferred;
    }

    @Override
    public String toString() {
        return values + (deferred ? " (deferred)" : "");
    }
}
