/*
 * Connects the game to Facebook: it logs the user in with public_profile and user_friends read
 * permissions, fetches the user's name and friend ids through Graph requests, and reports the
 * outcome to AppActivity.connectedToFacebook. It also shows game request and friend finder dialogs
 * and reports their outcomes to AppActivity.facebookFriendsInvited. One shared instance from
 * getInstance holds the activity, the callback manager and the request dialog. onCreate must run
 * first, because it initializes the SDK and creates the callback manager that login and the
 * dialogs register with. Activity results must be passed to onActivityResult so those callbacks
 * fire.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
    private static final String LOG_TAG = "[FBCloud]";
    /**
     * The single shared instance, created lazily by getInstance and kept for the life of the
     * process.
     */
    private static FacebookManager instance = null;
    /**
     * Stays null until the first onCreate; onActivityResult drops any result that arrives before
     * then.
     */
    private CallbackManager callbackManager = null;
    private AppActivity appActivity;
    private GameRequestDialog requestDialog;
    /**
     * Set on the first onCreate so SDK initialization and the login callback registration happen
     * only once for the shared instance.
     */
    private boolean initialized = false;

    /**
     * Creates the game request dialog and reports the number of invited friends to the game.
     */
    private void createRequestDialog() {
        // This runs from every onCreate, so inviteFriends must not be called before onCreate. The
        // dialog is bound to the activity passed on the latest call.
        requestDialog = new GameRequestDialog(this.appActivity);


        // The request outcome becomes a count: the number of recipients on success (3 friends
        // invited gives 3), 0 when the recipient list is null or the user cancels, and -1 when the
        // result is null or an error occurs.
        requestDialog.registerCallback(callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    public void onSuccess(GameRequestDialog.Result result) {
                        if (result != null) {
                            List<String> sentId = result.getRequestRecipients();

                            int recipientCount = 0;
                            if(sentId == null){
                                AppActivity.facebookFriendsInvited(0);
                            }else{
                                recipientCount = sentId.size();
                                AppActivity.facebookFriendsInvited(recipientCount);
                            }
                        }else{
                            AppActivity.facebookFriendsInvited(-1);
                        }
                    }

                    @Override
                    public void onCancel() {
                        AppActivity.facebookFriendsInvited(0);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        AppActivity.facebookFriendsInvited(-1);
                    }
                });
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot each create an
     * instance.
     */
    public static synchronized FacebookManager getInstance(){
        if(instance == null){
            instance = new FacebookManager();
        }
        return instance;
    }

    /**
     * The login result comes back through onActivityResult and the callback manager to the
     * LoginResult callback registered in onCreate, which then calls loggedIn.
     */
    private void logInWithReadPermissions(){
        LoginManager.getInstance().logInWithReadPermissions(this.appActivity, Arrays.asList("public_profile", "user_friends"));
    }

    /**
     * Chains two asynchronous Graph requests: "me" supplies the user's name, and only after that
     * succeeds is "/me/friends" requested, with the name carried into parseFriendsFromData.
     */
    private void loggedIn() {

        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();

        GraphRequest
                .newGraphPathRequest(currentAccessToken, "me", new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject json = response.getJSONObject();
                        try {
                            // A failed request has no JSON object (NullPointerException here) and an
                            // answer without "name" throws JSONException; both are reported as a
                            // failed connection with empty strings.
                            final String name = json.getString("name");

                            GraphRequest
                                    .newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/friends", new GraphRequest.Callback() {
                                        @Override
                                        public void onCompleted(GraphResponse response) {
                                            parseFriendsFromData(name, response);
                                        }
                                    })
                                    .executeAsync();
                        }// not logged in
                        catch (JSONException | NullPointerException e) {
                            String result = response.toString();
                            AppActivity.connectedToFacebook(false, "", "", "", "");
                        }
                    }
                })
                .executeAsync();
    }

    /**
     * Joins the friend ids from the "data" array with commas, so ids "11", "22" and "33" become
     * "11,22,33", and an empty array gives "". A null response, a missing JSON object or field, or
     * any other exception reports a failed connection with empty strings.
     */
    private void parseFriendsFromData(String name, GraphResponse graphResponse){
        if(graphResponse != null) {
            String result = graphResponse.toString();
            try {
                JSONObject object = graphResponse.getJSONObject();

                JSONArray friendsJson = object.getJSONArray("data");
                String friendsIds = "";
                for (int i = 0; i < friendsJson.length(); ++i) {
                    JSONObject friend = friendsJson.getJSONObject(i);
                    String friendUserID = friend.getString("id");
                    // The first id is taken as is so that the joined string has no leading comma.
                    if (i == 0) {
                        friendsIds = friendUserID;
                    }else{
                        friendsIds = friendsIds + "," + friendUserID;
                    }
                }

                // The token is read again here; if it has been cleared since the requests began,
                // the NullPointerException is caught below and reported as a failed connection.
                String userID = AccessToken.getCurrentAccessToken().getUserId();
                AppActivity.connectedToFacebook(true, AccessToken.getCurrentAccessToken().getToken(), userID, name, friendsIds);

            } catch (Exception e) {
                String exception = e.toString();
                AppActivity.connectedToFacebook(false, "", "", "", "");
            }
        }else{
            AppActivity.connectedToFacebook(false, "", "", "", "");
        }
    }

    /**
     * With a current token the Graph requests start at once; otherwise login runs first and its
     * success callback leads to the same requests.
     */
    public void connectToFacebook(){
        if(AccessToken.getCurrentAccessToken() != null) {
            loggedIn();
        }else{
            this.logInWithReadPermissions();
        }
    }

    /**
     * The outcome comes back through the callbacks registered in createRequestDialog, not through
     * a return value.
     */
    public void inviteFriends(String title, String message) {
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(message)
                .build();

        requestDialog.show(content);

    }

    /**
     * True only when the token is present, not expired, and its graph domain is "gaming".
     */
    public boolean isCurrentUserMigratedToFacebookCloudPlatform() {
        if (!isFacebookCloudGameLoggedIn()) return false;

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null) return false;

        return accessToken.getGraphDomain().equals("gaming");
    }

    /**
     * Returns false for a missing or expired token and true otherwise.
     */
    public boolean isFacebookCloudGameLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null) return false;
        if (accessToken.isExpired()) return false;

        String.format("userID in access token = %s", accessToken.getUserId());
        String.format("access token = %s", accessToken.getToken());
        String.format("graph domain = %s", accessToken.getGraphDomain());

        java.util.Set<String> rawPermissions = accessToken.getPermissions();
        for (String permission : rawPermissions) {
        }

        return !accessToken.isExpired();
    }

    public void logout() {
        // Logging out clears the current token, so the next connectToFacebook goes through login
        // again.
        LoginManager.getInstance().logOut();
    }

    /**
     * Required for the login, game request and friend finder callbacks to be invoked at all.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The activity reference and the request dialog are refreshed on every call. SDK init and
     * the login callback are set up only on the first call.
     */
    public void onCreate(AppActivity activity) {
        // The activity is stored before the early return so that later dialogs and logins use the
        // newest activity.
        this.appActivity = activity;
        if (initialized) {
            createRequestDialog();
            return;
        }
        initialized = true;
        // The SDK must be initialized before the callback manager and login manager are used
        // below.
        FacebookSdk.sdkInitialize(this.appActivity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // A successful login continues into loggedIn; a cancel or an error reports a failed
        // connection with empty strings.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        loggedIn();
                    }

                    @Override
                    public void onCancel() {
                        AppActivity.connectedToFacebook(false, "", "", "", "");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        AppActivity.connectedToFacebook(false, "", "", "", "");
                    }
                });

        createRequestDialog();
    }

    /**
     * Builds a new dialog on each call and registers it on the shared callback manager. The
     * outcome uses the same channel as game requests, reported as 1 on success, 0 on cancel and -1
     * on error, with no recipient count.
     */
    public void openFriendFinderDeepLink(View content) {
        FriendFinderDialog dialog = new FriendFinderDialog(this.appActivity);

        dialog.registerCallback(callbackManager, new FacebookCallback<FriendFinderDialog.Result>() {
            @Override
            public void onSuccess(FriendFinderDialog.Result result) {
                AppActivity.facebookFriendsInvited(1);
            }

            @Override
            public void onCancel() {
                AppActivity.facebookFriendsInvited(0);
            }

            @Override
            public void onError(FacebookException error) {
                String errorText = error.toString();
                AppActivity.facebookFriendsInvited(-1);
            }
        });
        dialog.show();
    }
}
