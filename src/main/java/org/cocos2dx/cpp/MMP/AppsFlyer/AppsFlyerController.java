/*
 * Wraps the AppsFlyer SDK. It initializes the SDK with a dev key, receives conversion, deep link
 * and purchase validation callbacks, starts the SDK and a purchase client that observes store
 * transactions, logs login, purchase and ad revenue events, and builds friend invite links.
 * Conversion data and invite links are sent to native code through AppsFlyerNativeBridge. initSDK
 * must run before startSDK, because it creates the purchase client that startSDK begins observing
 * with. mIsSDKStarted records the latest start outcome, and the bridge checks it before starting
 * the SDK.
 */
package org.cocos2dx.cpp.MMP.AppsFlyer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.appsflyer.api.PurchaseClient;
import com.appsflyer.api.Store;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.appsflyer.internal.models.InAppPurchaseValidationResult;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.mediator.helpers.FirebaseAnalyticsHelper;
import org.json.JSONObject;

/**
 * One object serves as the listener for conversion data, deep links and purchase validation;
 * initSDK and initPurchaseClient register it.
 */
public class AppsFlyerController implements AppsFlyerConversionListener, DeepLinkListener,
		PurchaseClient.InAppPurchaseValidationResultListener {

	private final String LOG_TAG = "Internal_AppsFlyer";
	private final Context mAppContext;
	private String mDevKey;
	private PurchaseClient mPurchaseClient;
	/**
	 * False until the start success callback arrives and set back to false on a start error, so
	 * the bridge can call startSDK again after a failure.
	 */
	private boolean mIsSDKStarted;

	public AppsFlyerController(@NonNull String devKey, Context context) {
		mDevKey = devKey;
		mAppContext = context;
		mIsSDKStarted = false;
	}

	//region Init

	public static void LogAdRevenue(double revenue, String adPlatform, String ad_unit, String ad_type, String currency, String placement) {

		// Static, so ad revenue can be logged through the SDK singleton without a controller. It
		// uses a fixed mediation network and adds ad unit, type and placement as extra parameters.
		AppsFlyerLib afInstance = AppsFlyerLib.getInstance();

		AFAdRevenueData data = new AFAdRevenueData(adPlatform, MediationNetwork.APPLOVIN_MAX, currency, revenue);

		Map<String, Object> additionalParameters = new HashMap<>();
		additionalParameters.put("ad_unit", ad_unit);
		additionalParameters.put("ad_type", ad_type);
		additionalParameters.put("placement", placement);

		afInstance.logAdRevenue(data, additionalParameters);
	}

	public static void LogCustomAdRevenue(double revenue, String adPlatform, String currency)
	{
		// Reports revenue under custom mediation with no extra parameters.
		AppsFlyerLib.getInstance().logAdRevenue(new AFAdRevenueData(adPlatform, MediationNetwork.CUSTOM_MEDIATION, currency, revenue), null);
	}

	public void initSDK() {
		AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
		// Passing this as the conversion listener is what routes conversion data into
		// onConversionDataSuccess and onConversionDataFail.
		appsFlyerLib.init(mDevKey, this, mAppContext);
		appsFlyerLib.setAppId("com.example.game");
		appsFlyerLib.enableTCFDataCollection(true);

		appsFlyerLib.subscribeForDeepLink(this);
		appsFlyerLib.setAppInviteOneLink("YOUR_ONELINK_ID");  // Set your OneLink ID

		// Creates the purchase client that startSDK depends on.
		this.initPurchaseClient();
	}

	public void startSDK() {
		// Starting is asynchronous, so GetIsSDKStarted stays false until onSuccess runs.
		AppsFlyerLib.getInstance().start(mAppContext, mDevKey, new AppsFlyerRequestListener() {
			@Override
			public void onSuccess() {
				AppsFlyerController.this.setSdkStarted(true);
			}

			@Override
			public void onError(int i, @NonNull String s) {
				AppsFlyerController.this.setSdkStarted(false);
			}
		});

		// This call does not wait for the start result and requires that initSDK has already
		// created mPurchaseClient.
		this.mPurchaseClient.startObservingTransactions();
	}

	//endregion

	//region Get & Set

	public boolean GetIsSDKStarted() {
		return mIsSDKStarted;
	}

	public void setUserId(String playerId) {
		AppsFlyerLib.getInstance().setCustomerUserId(playerId);
	}

	//endregion

	//region Log Events

	public void SendLoginEvent() {

		// Waits for the analytics app instance id and attaches it as "app_instance_id" only if the
		// task succeeds with a non-null id; the login event is logged in either case, with null
		// values otherwise.
		FirebaseAnalyticsHelper.GetAppInstanceIDTask().
				addOnCompleteListener(task -> {
					Map<String, Object> eventValues = null;
					if (task.isSuccessful()) {
						String instanceId = task.getResult();
						if (instanceId != null) {
							eventValues = new HashMap<>();
							eventValues.put("app_instance_id", instanceId);
						}
					}

					this.LogInAppEvent("af_login", eventValues);
				});

	}

	/**
	 * Maps the purchase onto the SDK's standard purchase event keys.
	 */
	public void SendPurchaseEvent(Float revenue, String currency, String productId, String receiptId, String playerId) {
		HashMap<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_revenue", revenue);
		eventValue.put("af_currency", currency);
		eventValue.put("af_content_id", productId);
		eventValue.put("af_receipt_id", receiptId);
		eventValue.put("af_customer_user_id", playerId);

		this.LogInAppEvent("af_purchase", eventValue);
	}

	public void LogInAppEvent(String eventName, Map<String, Object> eventValue) {
		// The request listener ignores both outcomes, so callers get no report of whether the
		// event was delivered.
		AppsFlyerLib.getInstance().logEvent(mAppContext, eventName, eventValue, new AppsFlyerRequestListener() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onError(int i, @NonNull String s) {

			}
		});
	}

	//endregion

	//region Facebook Cloud

	public void GenerateInvitationLink(String playerId) {
		// The player id goes into both deep_link_sub2 and af_sub1 so that an install from the link
		// can be traced to the player who sent it.
		LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(this.mAppContext);
		linkGenerator.addParameter("deep_link_value", "invite_friend");
		linkGenerator.addParameter("deep_link_sub2", playerId);
		linkGenerator.addParameter("af_sub1", playerId);
		linkGenerator.setCampaign("invite_friend");
		linkGenerator.setChannel("mobile_share");
		linkGenerator.addParameter("af_custom_shortlink", "https://invite.example/YOUR_ONELINK_ID/2y56xqiu");

		LinkGenerator.ResponseListener listener = new LinkGenerator.ResponseListener() {
			@Override
			public void onResponse(String inviteLink) {
				AppsFlyerNativeBridge.OnFriendInviteLinkIsReady(inviteLink);
			}

			@Override
			public void onResponseError(String s) {
				// An error still produces a callback, with an empty link, so the native side
				// always gets an answer.
				AppsFlyerNativeBridge.OnFriendInviteLinkIsReady("");
			}
		};

		linkGenerator.generateLink(this.mAppContext, listener);
	}

	//endregion

	//region Listeners

	@Override
	public void onConversionDataSuccess(Map<String, Object> conversionData) {
		try {
			// The SDK's device UID is added to the map before serialization, so native code
			// receives it as "af_id" together with the attribution fields.
			conversionData.put("af_id", AppsFlyerLib.getInstance().getAppsFlyerUID(mAppContext));
			String jsonString = new JSONObject(conversionData).toString();
			AppsFlyerNativeBridge.OnConversionDataFilled(jsonString);
		} catch (Exception e) {
			e.getStackTrace();
			// Any failure while building or sending the JSON is reported as a "serialization
			// error" rather than as the exception text.
			AppsFlyerNativeBridge.OnConversionDataError("serialization error");
		}

	}

	@Override
	public void onConversionDataFail(String error) {
		AppsFlyerNativeBridge.OnConversionDataError(error);
	}

	@Override
	public void onAppOpenAttribution(Map<String, String> map) {

	}

	@Override
	public void onAttributionFailure(String s) {

	}

	@Override
	public void onDeepLinking(@NonNull DeepLinkResult deepLinkResult) {
		DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
		// NOT_FOUND and ERROR both return early; only a found deep link reaches the try block,
		// where any exception is swallowed.
		if (dlStatus == DeepLinkResult.Status.NOT_FOUND) {
			return;
		}

		if (dlStatus == DeepLinkResult.Status.ERROR) {
			DeepLinkResult.Error dlError = deepLinkResult.getError();
			String logMessage = dlError.toString();

			return;
		}
		DeepLink deepLinkObj = deepLinkResult.getDeepLink();

		try {
			String logMessage = deepLinkObj.toString();

			String afSub2Value = deepLinkObj.getAfSub2();
			boolean isAfSub2Empty = afSub2Value.isEmpty();

			boolean isDeferred = deepLinkObj.isDeferred();

		} catch (Exception e) {
		}

	}

	@Override
	public void onFailure(@NonNull String message, @Nullable Throwable throwable) {
		if (throwable != null) {
			throwable.printStackTrace();
		}
	}

	@Override
	public void onResponse(@Nullable Map<String, ? extends InAppPurchaseValidationResult> validatedPurchases) {
		if (validatedPurchases == null) {
			return;
		}

		// Each validated purchase is handed to onPurchaseValidated together with its map key.
		validatedPurchases.forEach((s, result) -> onPurchaseValidated(s, result));
	}

	// endregion

	private void setSdkStarted(boolean isStarted) {
		mIsSDKStarted = isStarted;
	}

	private void initPurchaseClient() {
		// The client is built for the Google Play store, with autoLogInApps enabled and this
		// object as the validation listener.
		PurchaseClient.Builder builder = new PurchaseClient.Builder(this.mAppContext, Store.GOOGLE);
		builder.autoLogInApps(true);
		builder.setInAppValidationResultListener(this);
		this.mPurchaseClient = builder.build();
	}

	private void onPurchaseValidated(String s, InAppPurchaseValidationResult result) {
		String logMessage = "";
		if (result.getSuccess()) {
			logMessage = result.getProductPurchase().toString();

			return;
		}
		String failureMessage = result.getFailureData().toString();
		logMessage = failureMessage;
	}
}
