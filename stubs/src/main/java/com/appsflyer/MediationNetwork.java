/* Stand-in for the AppsFlyer SDK (not served): the mediations the app names. */
package com.appsflyer;

public enum MediationNetwork {
    APPLOVIN_MAX, CUSTOM_MEDIATION
}
