/* Stand-in for the Facebook SDK (a sign-in service, not served): a login's success, with its token. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
