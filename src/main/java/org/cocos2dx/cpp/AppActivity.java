package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.cpp.store.StoreManager;

/**
 * The game's Activity: the C++ game is told results through its static natives.
 */
public class AppActivity extends Activity {

    public static native void adjustInfoAvailable(String info);

    public static native void connectedToFacebook(boolean connected, String token, String userId, String name, String friendsIds);

    public static native void facebookFriendsInvited(int count);

    public boolean mIsInForegroundMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHolder.getInstance().activity = this;
        AppManager.getInstance().appActivity = this;
        FacebookManager.getInstance().onCreate(this);
        StoreManager.getInstance().onCreate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsInForegroundMode = true;
        StoreManager.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        StoreManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mIsInForegroundMode = false;
        super.onPause();
    }
}
