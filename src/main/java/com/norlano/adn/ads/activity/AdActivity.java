/*
 * Runs an ad screen whose behaviour comes from a delegate held for the activity's whole life. Each
 * lifecycle callback is passed on after the matching super call, except onCreate, where a
 * pre-create hook runs before super and the main create hook after it. With no delegate the
 * activity finishes straight away, and on destroy the delegate is handed back to ActivityDelegates
 * and the field cleared.
 */
package com.norlano.adn.ads.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norlano.adn.delegate.ActivityDelegate;
import com.norlano.adn.delegate.ActivityDelegates;

/**
 * Hosts an ad screen; the lifecycle is forwarded to a delegate chosen by the "adi" intent extra.
 */
public class AdActivity extends Activity {

    private ActivityDelegate mDelegate;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mDelegate != null) {
            mDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mDelegate != null) {
            // With a delegate set, it handles back presses on its own and the default back
            // behaviour is skipped.
            mDelegate.onBackPressed();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mDelegate != null) {
            mDelegate.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A missing extra reads as 0, which goes to the lookup like any other value.
        int type = intent.getIntExtra("adi", 0);

        final ActivityDelegate delegate = ActivityDelegates.obtain(type);

        if (delegate != null) {
            // This hook runs before super.onCreate, so the delegate sees the activity ahead of the
            // framework's create step.
            delegate.onPreCreate(this, savedInstanceState);
            mDelegate = delegate;
        }

        super.onCreate(savedInstanceState);

        if (delegate != null)
            delegate.onCreate(savedInstanceState);
        else
            finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mDelegate != null) {
            mDelegate.onDestroy();
        }

        // release is called even when no delegate was held, and the field is nulled afterwards.
        ActivityDelegates.release(mDelegate);
        mDelegate = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mDelegate != null) {
            mDelegate.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mDelegate != null) {
            mDelegate.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mDelegate != null) {
            mDelegate.onStop();
        }
    }
}
