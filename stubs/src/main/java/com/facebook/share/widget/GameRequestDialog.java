/*
 * Stand-in for the Facebook SDK's sharing part (not served): opens the game request screen with
 * the request's title and message; the person picks the friends it goes to, and the answer,
 * handed on by the CallbackManager, gives the request's recipients (none when it has no list).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.Arrays;
import java.util.List;

public class GameRequestDialog {
    private static final int REQUEST_CODE = 0xFB02;
    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).register(REQUEST_CODE, callback, answer -> {
            String[] recipients = answer == null ? null : answer.getStringArrayExtra(FacebookActivity.RECIPIENTS);
            return new Result(recipients == null ? null : Arrays.asList(recipients));
        });
    }

    public void show(GameRequestContent content) {
        Bundle arguments = new Bundle();
        arguments.putString(FacebookActivity.TITLE, content.getTitle());
        arguments.putString(FacebookActivity.MESSAGE, content.getMessage());
        FacebookActivity.start(activity, REQUEST_CODE, FacebookActivity.GAME_REQUEST, arguments);
    }

    public static final class Result {
        private final List<String> requestRecipients;

        Result(List<String> requestRecipients) {
            this.requestRecipients = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
