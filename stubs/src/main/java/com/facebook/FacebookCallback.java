/* Stand-in for the Facebook SDK (a sign-in service, not served): how a login or dialog answer is told. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
