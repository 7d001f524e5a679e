/*
 * Runs an auction for an AuctionRequest and reports the outcome through two untyped Kotlin
 * function callbacks, one for the result info and one for the error.
 */
package com.google.ads.mediation.bidmachine.common.auction;

import bidding.AuctionRequest;

import kotlin.jvm.functions.Function1;

public interface AuctionRunner {

    void startAuction(Object context, AuctionRequest request, Function1 info,
                      Function1 error);
}
