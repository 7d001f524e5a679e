/*
 * Stand-in for the AppsFlyer SDK (not served): builds the invite link itself from the OneLink id
 * and the parameters set, in order (campaign as "c", channel as "af_channel"); without a OneLink
 * id the link fails. The answer comes on the main thread.
 */
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkGenerator {
    private final String oneLinkId;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public interface ResponseListener {
        void onResponse(String link);

        void onResponseError(String error);
    }

    LinkGenerator(String oneLinkId) {
        this.oneLinkId = oneLinkId;
    }

    public LinkGenerator addParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public LinkGenerator setCampaign(String campaign) {
        return addParameter("c", campaign);
    }

    public LinkGenerator setChannel(String channel) {
        return addParameter("af_channel", channel);
    }

    public void generateLink(Context context, final ResponseListener listener) {
        if (oneLinkId == null || oneLinkId.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onResponseError("no OneLink id is set"));
            return;
        }
        Uri.Builder link = new Uri.Builder().scheme("https").authority("invite.example").appendPath(oneLinkId);
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            link.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        final String url = link.build().toString();
        new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(url));
    }
}
