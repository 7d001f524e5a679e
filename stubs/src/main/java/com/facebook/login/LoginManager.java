/*
 * Stand-in for the Facebook SDK (a sign-in service, not served): opens the login screen asking
 * for read permissions; the person's answer, handed on by the CallbackManager, signs the account
 * in (it becomes the current access token) or is a cancel or an error. Logging out forgets it.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 0xFB01;
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).register(REQUEST_CODE, callback, answer -> {
            AccessToken accessToken = AccessToken.fromAnswer(answer);
            AccessToken.setCurrentAccessToken(accessToken);
            return new LoginResult(accessToken);
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Bundle arguments = new Bundle();
        arguments.putStringArray(FacebookActivity.PERMISSIONS, permissions.toArray(new String[0]));
        FacebookActivity.start(activity, REQUEST_CODE, FacebookActivity.LOGIN, arguments);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
