/*
 * Stand-in for the Facebook SDK (a sign-in service, not served): graph reads answered from the
 * account the token was signed in with, without network: "me" gives its id and name, "me/friends"
 * its friends' ids under "data". A missing, expired or logged-out token, or another path, gives
 * an error body. The answer comes on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse(read())));
    }

    private JSONObject read() {
        try {
            if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
                return error("An active access token must be used to query information about the current user.");
            }
            if (accessToken.isExpired()) {
                return error("Session has expired.");
            }
            String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
            if (path.equals("me")) {
                return new JSONObject().put("id", accessToken.getUserId()).put("name", accessToken.name);
            }
            if (path.equals("me/friends")) {
                JSONArray data = new JSONArray();
                for (String id : accessToken.friends) {
                    data.put(new JSONObject().put("id", id));
                }
                return new JSONObject().put("data", data);
            }
            return error("Unknown path components: /" + path);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("message", message));
    }
}
