package com.velsavio.baconandroidsdk

/**
 * Where BaconSDK is in its calls: DEFAULT before setup, SETUP when a public method may run,
 * RUNNING while one runs.
 */
internal enum class CallFlowState {
    DEFAULT,
    SETUP,
    RUNNING,
}
