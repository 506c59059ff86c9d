package com.sec.android.iap.sample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.sec.android.iap.IIapService;
import com.sec.android.iap.IapService;
import com.sec.android.iap.PaymentActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the device and Unity for the plug-in under Robolectric: Unity's activity, the IAP app
 * stand-in, the screens that the flows start, and the loopers.
 */
public final class Device {
	public static final String IAP = "com.sec.android.iap";

	/** Intents started that no class here serves, such as the store page. */
	public static final List<Intent> VIEWS = new ArrayList<Intent>();

	/** Sets up Unity's activity, with the IAP app installed (and serving its service) or not. */
	public static Activity start(boolean installed, boolean serving) {
		// These lists and flags are static and outlive a test, so each start clears them.
		UnityPlayer.MESSAGES.clear();
		IapService.CATALOG.clear();
		IapService.PURCHASES.clear();
		PaymentActivity.setPays(false);
		VIEWS.clear();
		// Background tasks run at once; their results wait for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		if (installed) {
			ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
			PackageInfo info = new PackageInfo();
			info.packageName = IAP;
			// Installing makes isInstalledIapPackage true; without the service below,
			// isValidIapPackage stays false.
			packageManager.installPackage(info);
			if (serving) {
				ComponentName service = new ComponentName(IAP, IapService.class.getName());
				packageManager.addServiceIfNotPresent(service);
				// Binds reach the IapService binder until a test calls serve with another one.
				serve(Robolectric.setupService(IapService.class).onBind(null));
			}
		}
		// The flows start from this activity, as they would from Unity's.
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
		return UnityPlayer.currentActivity;
	}

	/** Makes the IAP service's bind hand back this binder. */
	public static void serve(IBinder binder) {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(IAP, IapService.class.getName()), binder);
	}

	/** A service that answers every call with this status and upgrade URL. */
	public static IBinder failing(final int statusCode, final String upgradeUrl) {
		return new IIapService.Stub() {
			private Bundle status() {
				Bundle bundle = new Bundle();
				bundle.putInt("STATUS_CODE", statusCode);
				bundle.putString("ERROR_STRING", "status " + statusCode);
				bundle.putString("IAP_UPGRADE_URL", upgradeUrl);
				return bundle;
			}

			@Override
			public Bundle init(int mode) {
				return status();
			}

			@Override
			public Bundle getItemList(int mode, String packageName, String itemGroupId, int startNum, int endNum, String itemType) {
				return status();
			}

			@Override
			public Bundle getItemsInbox(String packageName, String itemGroupId, int startNum, int endNum, String startDate, String endDate) {
				return status();
			}
		};
	}

	public static void sell(String itemGroupId, String itemId, String type) throws Exception {
		JSONObject item = new JSONObject().put("mItemId", itemId).put("mItemName", itemId + " name")
				.put("mItemDesc", itemId + " desc").put("mItemPrice", "1.99").put("mCurrencyUnit", "$")
				.put("mItemImageUrl", "").put("mItemDownloadUrl", "").put("mReserved1", "").put("mReserved2", "")
				.put("mType", type).put("mItemPriceString", "$1.99");
		IapService.entries(IapService.CATALOG, itemGroupId).add(item);
	}

	/**
	 * Runs what was started until nothing is left: each screen is created, and the result that a
	 * screen started for a result sets goes back to the plug-in activity that asked for it.
	 * Returns the last plug-in activity.
	 */
	public static Activity run() throws Exception {
		Activity requester = null;
		IntentForResult next;
		// idle always returns true; it is there to run the main looper before each look for a
		// started screen.
		while (idle() && (next = shadowOf(UnityPlayer.currentActivity).getNextStartedActivityForResult()) != null) {
			ComponentName component = next.intent.getComponent();
			// An intent with no component, such as the store or upgrade page, has no class to
			// build.
			if (component == null) {
				VIEWS.add(next.intent);
				continue;
			}
			// Setup runs onCreate, where the IAP screens set their result and finish, so the
			// result can be read next.
			Activity screen = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), next.intent).setup().get();
			// -1 marks a plain start, whose screen is a plug-in activity; a request code sends the
			// result back to it.
			if (next.requestCode >= 0) {
				shadowOf(requester).receiveResult(next.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			} else {
				requester = screen;
			}
		}
		// Null when no plug-in activity was started.
		return requester;
	}

	private static boolean idle() {
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	public static List<String> messages(String method) {
		List<String> found = new ArrayList<String>();
		for (String[] message : UnityPlayer.MESSAGES) {
			// Each message holds object, method and text, in that order.
			if (message[0].equals("IAPSamsungManager") && message[1].equals(method))
				found.add(message[2]);
		}
		return found;
	}
}
