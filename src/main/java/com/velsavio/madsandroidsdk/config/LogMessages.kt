/*
 * Templates for the SDK's log lines. Manager messages begin with "MAds SDK"; ad unit messages
 * begin with two slots and then add network, revenue, reward and entry point where the event has
 * them.
 */
package com.velsavio.madsandroidsdk.config

/**
 * Log lines written with MediationUtils.logFromMessages; each %s takes one parameter, in order.
 * Error texts come with their own leading space.
 */
enum class LogMessages(val message: String) {
    STARTMEDIATION("MAds SDK - Starting Mediation: %s - Build: %s - Version: %s"),
    /**
     * Filled by AMediationManager with the mediation name.
     */
    ONMEDIATIONINITIALIZED("MAds SDK - %s - Mediation Initialized"),
    /**
     * Takes the mediation name, then the adapter's error text.
     */
    ONMEDIATIONFAILEDTOINITIALIZE("MAds SDK - %s - Mediation Failed To Initialize - Error: %s"),
    GETMEDIATIONNAME("MAds SDK - Mediation Name: %s"),
    ISINITIALIZED("MAds SDK - IsInitialized: %s"),
    SETLOGGINGDEBUG("MAds SDK - Debug Logging Enabled"),
    LOADAD("%s - Loading - %s"),
    ONADLOADED("%s - Loaded - %s - Network: %s - Revenue: %s"),
    ONADLOADFAILED("%s - Load Failed - %s - Error:%s"),
    SHOWAD("%s - Showing - %s - Network: %s"),
    ONADSHOWN("%s - Shown - %s - Network: %s - EntryPointId: %s"),
    /**
     * Callers must pass as many values as there are %s marks: five here, six for ONADREWARDED.
     */
    ONADSHOWFAILED("%s - Show Failed - %s - Network: %s - Error:%s - EntryPointId: %s"),
    ONADIMPRESSIONREGISTERED("%s - Impression Registered - %s - Network: %s - Revenue: %s - EntryPointId: %s"),
    ONADCLICKED("%s - Clicked - %s - Network: %s - EntryPointId: %s"),
    ONADREWARDED("%s - Rewarded - %s - Network: %s - Reward: %s x %s - EntryPointId: %s"),
    ONADDISMISSED("%s - Dismissed - %s - Network: %s - EntryPointId: %s"),
    ONADEXPANDED("%s - Expanded - %s - Network: %s - EntryPointId: %s"),
    ONADCOLLAPSED("%s - Collapsed - %s - Network: %s - EntryPointId: %s"),
    DESTROYAD("%s - Destroying - %s - Network: %s")
}
