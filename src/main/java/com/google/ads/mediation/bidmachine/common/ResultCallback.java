package com.google.ads.mediation.bidmachine.common;

import errors.BidMachineError;

/**
 * Gets either a result object on success or a BidMachineError on failure.
 */
public interface ResultCallback {

    void onSuccess(Object result);

    void onError(BidMachineError error);
}
