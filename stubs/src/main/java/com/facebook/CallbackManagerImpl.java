/*
 * Stand-in for the Facebook SDK (a sign-in service, not served): the CallbackManager that Factory
 * makes. A screen's answer is an error when it carries one, a cancel unless RESULT_OK, else a
 * success read from the answer.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    public interface Answer<RESULT> {
        RESULT read(Intent data);
    }

    private interface Handler {
        void onResult(int resultCode, Intent data);
    }

    private final Map<Integer, Handler> handlers = new HashMap<>();

    public <RESULT> void register(int requestCode, FacebookCallback<RESULT> callback, Answer<RESULT> answer) {
        handlers.put(requestCode, (resultCode, data) -> {
            if (data != null && data.hasExtra(FacebookActivity.ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.ERROR)));
            } else if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else {
                RESULT result;
                try {
                    result = answer.read(data);
                } catch (FacebookException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Handler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onResult(resultCode, data);
        return true;
    }
}
