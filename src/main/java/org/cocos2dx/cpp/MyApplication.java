/*
 * Application class that installs multidex, then on creation records itself as the shared instance
 * and runs SDK and notification setup in a fixed order. onCreate calls a SafeDK hook before
 * safedk_MyApplication_onCreate. That method calls the framework onCreate through super$onCreate,
 * and only then configures Adjust with AttributionCallback, creates the notification channels,
 * hands the context to FirebaseAnalyticsHelper and starts AppsFlyer.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.support.multidex.MultiDex;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.cocos2dx.cpp.MMP.AppsFlyer.AppsFlyerController;
import org.cocos2dx.cpp.mediator.helpers.FirebaseAnalyticsHelper;

public class MyApplication extends MultiDexApplication {

    private static MyApplication instance;
    private AppsFlyerController appsFlyerController;

    /**
     * Null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Null until safedk_MyApplication_onCreate reaches the AppsFlyer step.
     */
    public AppsFlyerController getAppsFlyerController() {
        return appsFlyerController;
    }

    public static void safedk_MyApplication_onCreate(MyApplication application) {
        // A static method cannot call super.onCreate, so it goes through the private
        // super$onCreate bridge. This finishes framework setup before any SDK starts.
        application.super$onCreate();

        AdjustConfig config = new AdjustConfig(application, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setOnAttributionChangedListener(new AttributionCallback(application));
        Adjust.onCreate(config); // In application class;
        createNotificationChannels(application);

        FirebaseAnalyticsHelper.SetApplicationContext(application);
        application.appsFlyerController = new AppsFlyerController("YOUR_APPSFLYER_DEV_KEY", application);
        application.appsFlyerController.initSDK();
    }

    /** The channels NotificationPublisher posts on; the silent one has no sound. */
    private static void createNotificationChannels(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Creating a channel with an existing id on later launches adds no duplicate.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder("HB2_notification_default",
                NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("Notifications").build());
        manager.createNotificationChannel(new NotificationChannelCompat.Builder("HB2_notification_default_nosound",
                NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("Silent notifications").setSound(null, null).build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext so the base context is in place before the extra dex
        // files are loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Set first so code reached during SDK startup can already call getInstance.
        instance = this;
        Logger.d("SafeDK|SafeDK: App> Lorg/cocos2dx/cpp/MyApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedk_MyApplication_onCreate(this);
    }

    private void super$onCreate() {
        super.onCreate();
    }
}
