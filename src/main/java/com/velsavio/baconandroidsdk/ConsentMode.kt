package com.velsavio.baconandroidsdk

/**
 * The consent mode signals that follow from the user's choices.
 */
public data class ConsentMode(
    val analyticsStorage: Boolean,
    val adStorage: Boolean,
    val adUserData: Boolean,
    val adPersonalization: Boolean,
)
