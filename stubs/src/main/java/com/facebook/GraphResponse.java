/*
 * Stand-in for the Facebook SDK (a sign-in service, not served): a graph request's answer, its
 * JSON body; a failed request's body holds only an "error" object.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject body;

    GraphResponse(JSONObject body) {
        this.body = body;
    }

    public JSONObject getJSONObject() {
        return body;
    }

    @Override
    public String toString() {
        return "{Response: " + body + "}";
    }
}
