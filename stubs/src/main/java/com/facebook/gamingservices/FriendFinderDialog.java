/*
 * Stand-in for the Facebook SDK's gaming services (not served): opens the friend finder screen;
 * the person's answer, handed on by the CallbackManager, is a success, a cancel or an error.
 */
package com.facebook.gamingservices;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

public class FriendFinderDialog {
    private static final int REQUEST_CODE = 0xFB03;
    private final Activity activity;

    public FriendFinderDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).register(REQUEST_CODE, callback, answer -> new Result());
    }

    public void show() {
        FacebookActivity.start(activity, REQUEST_CODE, FacebookActivity.FRIEND_FINDER, new Bundle());
    }

    public static final class Result {
    }
}
