/*
 * Stand-in for the Facebook SDK (a sign-in service, not served): the signed-in account's token,
 * made from the login screen's answer. It also keeps the account's name and friends, which the
 * graph requests read.
 */
package com.facebook;

import android.content.Intent;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final String graphDomain;
    private final Date expires;
    private final Set<String> permissions;
    final String name;
    final List<String> friends;

    private AccessToken(Intent answer) {
        token = answer.getStringExtra(FacebookActivity.ACCESS_TOKEN);
        userId = answer.getStringExtra(FacebookActivity.USER_ID);
        String domain = answer.getStringExtra(FacebookActivity.GRAPH_DOMAIN);
        graphDomain = domain == null ? "facebook" : domain;
        expires = new Date(System.currentTimeMillis() + answer.getLongExtra(FacebookActivity.EXPIRES_IN, 0) * 1000);
        permissions = new HashSet<>(list(answer.getStringArrayExtra(FacebookActivity.GRANTED_PERMISSIONS)));
        name = answer.getStringExtra(FacebookActivity.NAME);
        friends = list(answer.getStringArrayExtra(FacebookActivity.FRIENDS));
    }

    private static List<String> list(String[] items) {
        return items == null ? Collections.emptyList() : Arrays.asList(items);
    }

    /** The token of a login answer; a FacebookException when the answer has none. */
    public static AccessToken fromAnswer(Intent answer) {
        if (answer == null || answer.getStringExtra(FacebookActivity.ACCESS_TOKEN) == null
                || answer.getStringExtra(FacebookActivity.USER_ID) == null) {
            throw new FacebookException("The login answer has no access token");
        }
        return new AccessToken(answer);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * The token is only held in memory here, while the SDK also caches it and broadcasts the
     * change.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getGraphDomain() {
        return graphDomain;
    }

    public boolean isExpired() {
        return !new Date().before(expires);
    }

    /**
     * This stub returns its mutable set itself, while the SDK's set is unmodifiable.
     */
    public Set<String> getPermissions() {
        return permissions;
    }
}
