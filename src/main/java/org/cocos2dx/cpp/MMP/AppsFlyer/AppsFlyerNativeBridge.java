/*
 * Static entry points for native code. Each one fetches the AppsFlyerController held by
 * MyApplication and returns quietly when it is missing. The three native methods carry results
 * back to native code.
 */
package org.cocos2dx.cpp.MMP.AppsFlyer;

import org.cocos2dx.cpp.MyApplication;

public class AppsFlyerNativeBridge {

	/**
	 * Returns null both when the application instance is not set yet and when it holds no
	 * controller.
	 */
	public static AppsFlyerController CheckAndGetAppsFlyerController() {
		MyApplication myApplication = MyApplication.getInstance();
		if (myApplication == null) {
			return null;
		}

		return myApplication.getAppsFlyerController();

	}

	public static void StartAppsFlyerSDK() {
		AppsFlyerController appsFlyerController = CheckAndGetAppsFlyerController();
		// Skips a start that has already succeeded; after a failed start, the flag is false and a
		// start runs again.
		if(appsFlyerController == null || appsFlyerController.GetIsSDKStarted()) {
			return;
		}

		appsFlyerController.startSDK();
	}

	public static void SendLoginEvent() {
		AppsFlyerController appsFlyerController = CheckAndGetAppsFlyerController();
		if(appsFlyerController == null) {
			return;
		}

		appsFlyerController.SendLoginEvent();
	}

	public static void SendInAppEvent(String afEventName) {
		AppsFlyerController appsFlyerController = CheckAndGetAppsFlyerController();
		if(appsFlyerController == null) {
			return;
		}

		appsFlyerController.LogInAppEvent(afEventName, null);
	}

	public static void SetUserID(String playerId) {
		AppsFlyerController appsFlyerController = CheckAndGetAppsFlyerController();
		if(appsFlyerController == null) {
			return;
		}

		appsFlyerController.setUserId(playerId);
	}

	public static void GenerateFriendInviteLink(String playerId) {
		AppsFlyerController appsFlyerController = CheckAndGetAppsFlyerController();
		if(appsFlyerController == null) {
			// Without a controller, an empty link is reported at once so native code still gets
			// its callback.
			OnFriendInviteLinkIsReady("");
			return;
		}

		appsFlyerController.GenerateInvitationLink(playerId);
	}

	/**
	 * Implemented in the native library and called from the controller's callbacks.
	 */
	public static native void OnConversionDataFilled(String conversionData);
	public static native void OnConversionDataError(String error);
	public static native void OnFriendInviteLinkIsReady(String inviteLink);
}
