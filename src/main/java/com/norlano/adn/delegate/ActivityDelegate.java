package com.norlano.adn.delegate;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Runs an ad screen inside AdActivity, which forwards its lifecycle here; onPreCreate comes
 * before the activity's own creation step.
 */
public interface ActivityDelegate {

    void onPreCreate(Activity activity, Bundle savedInstanceState);

    void onCreate(Bundle savedInstanceState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();
}
