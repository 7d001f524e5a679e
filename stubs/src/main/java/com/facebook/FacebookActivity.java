/*
 * Stand-in for the Facebook SDK (a sign-in service, not served): the screen a person answers, for
 * the login, a game request or the friend finder. It is started for a result with SCREEN and the
 * screen's arguments; the person's answer comes back to the starting activity's onActivityResult:
 * RESULT_CANCELED to cancel, an ERROR extra for a failure, else RESULT_OK with the answer's extras
 * (login: the signed-in account; game request: its id and recipients).
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    public static final String SCREEN = "screen";
    public static final String LOGIN = "login";
    public static final String GAME_REQUEST = "game_request";
    public static final String FRIEND_FINDER = "friend_finder";

    /** The screen's arguments. */
    public static final String PERMISSIONS = "permissions";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";

    /** The answer's extras. */
    public static final String ERROR = "error";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String USER_ID = "user_id";
    public static final String NAME = "name";
    public static final String FRIENDS = "friends";
    public static final String GRAPH_DOMAIN = "graph_domain";
    public static final String EXPIRES_IN = "expires_in";
    public static final String GRANTED_PERMISSIONS = "granted_permissions";
    public static final String REQUEST_ID = "request_id";
    public static final String RECIPIENTS = "to";

    public static void start(Activity activity, int requestCode, String screen, Bundle arguments) {
        FacebookSdk.checkInitialized();
        Intent intent = new Intent(activity, FacebookActivity.class).putExtra(SCREEN, screen);
        activity.startActivityForResult(intent.putExtras(arguments), requestCode);
    }
}
