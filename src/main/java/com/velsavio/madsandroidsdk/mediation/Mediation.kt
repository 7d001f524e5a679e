package com.velsavio.madsandroidsdk.mediation

/**
 * The mediations the SDK can run, each through its own adapter (see MediationFactory).
 */
enum class Mediation(val mediationName: String) {
    Max("AppLovin MAX"),
    LevelPlay("Unity LevelPlay"),
    AdMob("Google AdMob")
}
