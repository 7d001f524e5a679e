/*
 * Declares an empty abstract base type for rewarded ads, with no members.
 */
package com.norlano.adn.ads.rewarded;

public abstract class RewardedAdBase {
}
