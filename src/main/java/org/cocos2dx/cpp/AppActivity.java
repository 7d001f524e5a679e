package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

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
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsInForegroundMode = true;
    }

    @Override
    protected void onPause() {
        mIsInForegroundMode = false;
        super.onPause();
    }
}
