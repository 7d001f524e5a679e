/* Stand-in for the AppsFlyer purchase connector (not served): the app stores it knows. */
package com.appsflyer.api;

public enum Store {
    GOOGLE
}
