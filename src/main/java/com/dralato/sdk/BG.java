package com.dralato.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dralato.sdk.device.BGDeviceInterfaceClient;
import com.dralato.sdk.internal.ButtonCodeDetector;
import com.dralato.sdk.internal.CommandObservers;
import com.dralato.sdk.internal.GojiActivityLifecycleCallbacks;
import com.dralato.sdk.internal.GojiButtonHelpers;
import com.dralato.sdk.internal.GojiClient;
import com.dralato.sdk.internal.GojiClientRequest;
import com.dralato.sdk.internal.GojiPopup;
import com.dralato.sdk.internal.GojiState;
import com.dralato.sdk.internal.MotionFilter;
import com.dralato.sdk.internal.Native;
import com.dralato.sdk.internal.PrimaryThread;
import com.dralato.sdk.internal.StatsOverlay;
import com.dralato.sdk.internal.Version;
import com.dralato.sdk.internal.util.BGHelpers;
import com.dralato.sdk.internal.util.JS;
import com.dralato.sdk.internal.util.Observers;
import com.dralato.sdk.json.JSONObject;

import java.util.ArrayList;

public class BG {

	public static class BGPurchasedItems {
		String itemId;
	}

	public static enum BGLoginState {
		BG_LOGGED_IN, BG_LOGGED_OUT, BG_LOGIN_STATE_UNKNOWN
	}

	public static enum BGOverlayState {
		BGOverlayStateClosed, BGOverlayStateClosing, BGOverlayStateOpened, BGOverlayStateOpening
	}

	static Context ctx;

	static BGLoginState loginState;

	private static ArrayList<BGUserDelegate> delegates = new ArrayList<BGUserDelegate>();

	public static void registerDelegate(BGUserDelegate delegate) {
		delegates.add(delegate);
	}

	public static void unregisterDelegate(BGUserDelegate delegate) {
		delegates.remove(delegate);
	}

	public static void SetTaskRunner(TaskRunner taskRunner) {
		PrimaryThread.SetRunInPrimaryThread(taskRunner);
	}

	public static void SetRunInMainThread(TaskRunner taskRunner) {
		PrimaryThread.SetRunInPrimaryThread(taskRunner);
	}

	private static void internalInit(Application application) {
		if (application == null) {
			throw new RuntimeException("Application must not be null");
		}
		// Only the first successful call does setup; later calls skip it, so the first
		// Application's context is kept.
		if (ctx == null) {
			Log.i("BG", String.format("Initializing Blue Goji SDK version: %s in thread %s, device supported: %s",
					Version.VERSION, Thread.currentThread(), BGHelpers.systemSupported() ? "yes" : "no"));
			// Loaded before any native method of this class is called.
			System.loadLibrary("BGSDK");
			// The default runner posts to the main looper, so it is only valid when init runs on
			// the main thread; a runner set earlier takes precedence.
			if (!PrimaryThread.taskHandlerIsSet()) {
				if (Looper.getMainLooper() != Looper.myLooper()) {
					throw new IllegalStateException(
							"BGSDK.init is not being called from the main Android thread.  If this is intended, a TaskRunner must be set by calling BG.SetRunInMainThread().");
				}
				final Handler runInMainThreadHandler = new Handler();
				TaskRunner defaultTaskRunner = new TaskRunner() {
					@Override
					public void run(Runnable task) {
						runInMainThreadHandler.post(task);
					}
				};
				PrimaryThread.SetRunInPrimaryThread(defaultTaskRunner);
				// Locked so later SetRunInMainThread calls cannot replace the default runner.
				PrimaryThread.LockRunInPrimaryThread();
			}
			PrimaryThread.assertInPrimaryThread();
			ctx = application.getApplicationContext();
			// On unsupported systems GojiState gets no app id or context.
			if (BGHelpers.systemSupported()) {
				GojiState.setAppId(BGHelpers.appId(ctx));
				GojiState.setContext(application);
			}
		}
	}

	private static JSONObject clientParams = new JSONObject();

	private static void sendClientParams() {
		new GojiClientRequest(JS.obj("cmd", "service/set-client-params", "data", clientParams));
	}

	public static void setEnableLeftDpad(boolean b) {
		// Params accumulate, and each setter resends the whole set, e.g. both dpad flags after two
		// calls.
		clientParams.put("enable_left_dpad", b);
		sendClientParams();
	}

	public static void setEnableRightDpad(boolean b) {
		clientParams.put("enable_right_dpad", b);
		sendClientParams();
	}

	public static void init(Application application) {
		// A later init, as from a recreated activity, finds all below registered already.
		boolean initialized = ctx != null;
		internalInit(application);
		if (initialized) {
			return;
		}

		application.registerActivityLifecycleCallbacks(applicationCallbacks);

		GojiClient.init();
		BGDeviceInterfaceClient.initFitDevAPI(application.getApplicationContext());

		// Computes an initial state now, before the publicUserInfo observer exists.
		updateState();

		ButtonCodeDetector.startListening();

		Observers.Observe(GojiState.class, null, "publicUserInfo", new Runnable() {
			@Override
			public void run() {
				updateState();
			}
		});

		Observers.Observe(GojiState.class, null, "overlayState", new Runnable() {

			@Override
			public void run() {
				Log.v("BG", "Sending overlay state changed to delegates");

				overlayStateChanged();
			}
		});

		// called whenever the state of the stats overlay button changes
		Observers.Observe(StatsOverlay.get(), null, "isShowingOverlay", new Runnable() {
			@Override
			public void run() {
				PrimaryThread.assertInPrimaryThread();

				Log.v("BG", "Sending statsOverlay state changed to delegates");
				overlayStateChanged();

			}
		});

		// the popup layer is not started for the MyGoji app itself
		if (!application.getPackageName().equals("com.dralato.mygoji")) {
			GojiPopup.init();
		}

		Native.registerNativeDelegates();
		initSDKInternal();
	}

	private static void assertInitialized() {
		if (ctx == null) {
			throw new IllegalStateException("BGSDK.init() must be called first");
		}
	}

	public static void updateState() {
		PrimaryThread.assertInPrimaryThread();
		// While in the service or on an unsupported system, login state and user info are left
		// unchanged and delegates are not notified.
		if (GojiState.getInService() || !BGHelpers.systemSupported()) {
			return;
		}
		JSONObject pui = GojiState.getPublicUserInfo();
		// compute login state
		if (!GojiClient.get().isReady()) {
			loginState = BGLoginState.BG_LOGIN_STATE_UNKNOWN;
		} else if (pui == null) {
			loginState = BGLoginState.BG_LOGGED_OUT;
		} else {
			loginState = BGLoginState.BG_LOGGED_IN;
		}

		// A new object is built and swapped in whole, so a reference from bgUserInfo() never
		// changes under the caller.
		BGUserInfo newBgUserInfo = new BGUserInfo();
		newBgUserInfo.loginState = loginState;
		// Default when there is no user info; overwritten from locale_code when there is.
		newBgUserInfo.localeCode = "en_US";
		if (pui != null) {
			newBgUserInfo.screenName = pui.getString("username");
			newBgUserInfo.userId = pui.getString("user_id");
			newBgUserInfo.localeCode = pui.getString("locale_code");
			newBgUserInfo.machineType = pui.getString("machine_type");
			newBgUserInfo.menuControlOnRight = pui.getBoolean("menu_control_right");

			newBgUserInfo.userAppProfile = pui.getString("user_app_profile");

			newBgUserInfo.userAppProfile = getOverriddenUserAppProfile(newBgUserInfo.userAppProfile,
					newBgUserInfo.userId);
			Log.v("BG", "XXX: user info " + newBgUserInfo.userAppProfile);
		}
		BG.bgUserInfo = newBgUserInfo;
		// notify delegates
		ArrayList<BGUserDelegate> delegatesCopy = new ArrayList<BGUserDelegate>(delegates);
		for (BGUserDelegate delegate : delegatesCopy) {
			delegate.bgUserUpdated();
		}
	}

	private static void overlayStateChanged() {
		ArrayList<BGUserDelegate> delegatesCopy = new ArrayList<BGUserDelegate>(delegates);
		for (BGUserDelegate delegate : delegatesCopy) {
			delegate.bgOverlayStateChanged();
		}
	}

	static BGUserInfo bgUserInfo = new BGUserInfo();

	/**
	 * Retrieve the current state of the user. While the client is not ready,
	 * {@link BGUserInfo#loginState} will be
	 * {@link BGLoginState#BG_LOGIN_STATE_UNKNOWN}; once it is ready, loginState
	 * will either be BG_LOGGED_IN or BG_LOGGED_OUT.
	 */
	public static BGUserInfo bgUserInfo() {
		assertInitialized();
		PrimaryThread.assertInPrimaryThread();
		return bgUserInfo;
	}

	/**
	 * Set the location for the popup. Currently this only checks the calling
	 * thread and has no other effect.
	 */
	public static void setPopupLocation(int popupLocation /* BGPopupLocation */) {
		PrimaryThread.assertInPrimaryThread();
	}

	/**
	 * Returns whether or not the current device has the MyGoji application
	 * installed, i.e. whether the overlay intent can be resolved.
	 */
	public static boolean isMyGojiInstalled() {
		return ctx.getPackageManager().resolveActivity(GojiButtonHelpers.getOverlayIntent(), 0) != null;

	}

	/**
	 * Returns a boolean value indicating whether or not the Stats Overlay
	 * (formerly known as the "Left Dpad Overlay") is open.
	 */
	public static boolean statsOverlayOpened() {
		return StatsOverlay.get().isShowingOverlay();
	}

	/**
	 * Returns a boolean value indicating whether or not BG's sdk is supported
	 * on the current device (and OS version)
	 */
	public static boolean systemSupported() {
		return BGHelpers.systemSupported();
	}

	/**
	 * Retrieve the current login state. While the client is not ready, this
	 * returns {@link BGLoginState#BG_LOGIN_STATE_UNKNOWN}; afterwards it is
	 * either BG_LOGGED_IN or BG_LOGGED_OUT.
	 */
	public static BGLoginState loginState() {
		PrimaryThread.assertInPrimaryThread();
		return loginState;
	}

	/**
	 * Returns whether the user is logged out, i.e. whether a "log into blue
	 * goji" indicator should be shown on the goji button. Use loginState to
	 * distinguish all states.
	 */
	public static boolean gojiButtonShouldShowLogin() {
		PrimaryThread.assertInPrimaryThread();
		return loginState() == BGLoginState.BG_LOGGED_OUT;
	}

	/**
	 * Returns an enumeration of state that represents the current overlay
	 * panel's location.
	 */
	public static BGOverlayState overlayState() {
		PrimaryThread.assertInPrimaryThread();
		return GojiState.getOverlayState();
	}

	static boolean activityIsForegrounded = false;

	public static void setCurrentActivity(Activity activity) {
		PrimaryThread.assertInPrimaryThread();
		// Setting the same activity again does nothing, including no intent delivery.
		if (GojiState.getActivity() != activity) {
			GojiState.setActivity(activity);

			// A non-null activity counts as foreground; null disables connections through
			// refreshActivity.
			activityIsForegrounded = activity != null;

			Log.v("BG", "Activity has been marked " + (activityIsForegrounded ? "visible" : "not visible"));

			refreshActivity();

			StatsOverlay.get().activityChanged();
			MotionFilter.get().setActivity(activity);

			if (activity != null) {
				receivedIntent(activity.getIntent());
			}
		}
	}

	/**
	 * Enables bg connections only while the current activity is in the
	 * foreground.
	 */
	static void refreshActivity() {
		GojiClient.get().setConnectionsEnabled(activityIsForegrounded);
	}

	/**
	 * Opens the overlay on the current activity's UI thread. When there is no
	 * activity set, an error is logged instead.
	 */
	public static void showOverlay() {
		assertInitialized();
		PrimaryThread.assertInPrimaryThread();
		final Activity activity = GojiState.getActivity();
		if (activity == null) {
			Log.e("BG", "showOverlay was called, but the current activity isn't set.  Call setCurrentActivity first.");
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GojiButtonHelpers.showOverlay(activity);
				}
			});
		}
	}

	public static void log(String message) {
		String logStr = (message == null || TextUtils.isEmpty(message)) ? "Empty or null string passed to BG.log()"
				: message;
		Log.v("BG", logStr);
	}

	/**
	 * This should be called when an intent is received while an activity is
	 * running.
	 */
	public static void receivedIntent(Intent intent) {
	}

	static final CommandObservers.Observer serviceConnected = new CommandObservers.Observer("service/connected") {

		@Override
		public void runCommand(JSONObject data) {
			// Resends params on each connect so values set before the connection reach the
			// service.
			sendClientParams();
			connectedToService();
		}
	};

	static final CommandObservers.Observer cameraSet = new CommandObservers.Observer("camera/set") {

		@Override
		public void runCommand(JSONObject data) {

			// Camera stays disabled when "enabled" is missing.
			boolean enabled = data.getBoolean("enabled", false);
			JSONObject sampleRegionNames = data.getJSONObject("sampleRegions");

			Log.v("BG", "Setting camera mode to " + (enabled ? "enabled" : "disabled"));
			// Regions are set before enabling so the filter never runs with stale regions.
			MotionFilter.get().setSampleRegions(sampleRegionNames);
			MotionFilter.get().setEnabled(enabled);

		}
	};

	static final GojiActivityLifecycleCallbacks.SimpleActivityLifecycleCallbacks applicationCallbacks = new GojiActivityLifecycleCallbacks.SimpleActivityLifecycleCallbacks() {

		@Override
		public void onActivityDestroyed(Activity activity) {
			// Only the current activity being destroyed clears it; other activities are ignored.
			if (activity == GojiState.getActivity()) {
				setCurrentActivity(null);
			}
		}

	};

	private static native String getOverriddenUserAppProfile(String user_app_profile, String userId);

	private static native void initSDKInternal();

	private static native void connectedToService();

}
