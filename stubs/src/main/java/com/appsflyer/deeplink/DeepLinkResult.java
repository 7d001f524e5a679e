/* Stand-in for the AppsFlyer SDK (not served): a deep link lookup's outcome. */
package com.appsflyer.deeplink;

public class DeepLinkResult {
    public enum Status { FOUND, NOT_FOUND, ERROR }

    /**
     * Only UNEXPECTED is defined here; the SDK also has TIMEOUT, NETWORK and others.
     */
    public enum Error { UNEXPECTED }

    private final Status status;
    private final Error error;
    private final DeepLink deepLink;

    public DeepLinkResult(Status status, Error error, DeepLink deepLink) {
        this.status = status;
        this.error = error;
        this.deepLink = deepLink;
    }

    public Status getStatus() {
        return status;
    }

    public Error getError() {
        return error;
    }

    public DeepLink getDeepLink() {
        return deepLink;
    }
}
