/*
 * Stand-in for the Facebook SDK (a sign-in service, not served): a graph request's answer, its
 * JSON body; a failed request has no JSON object, only its "error", which toString shows.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject body;

    GraphResponse(JSONObject body) {
        this.body = body;
    }

    public JSONObject getJSONObject() {
        return body.has("error") ? null : body;
    }

    @Override
    public String toString() {
        return "{Response: " + body + "}";
    }
}
