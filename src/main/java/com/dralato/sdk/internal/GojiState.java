/*
 * Static holder of the SDK's app id, context, current activity, the companion's public user info
 * and its overlay state. The first three have plain getters and setters. The last two are written
 * only by the two command observers here, which then call Observers.Notify with GojiState.class as
 * the subject, so observers of that key run right after each change.
 */
package com.dralato.sdk.internal;

import android.app.Activity;
import android.content.Context;

import com.dralato.sdk.BG.BGOverlayState;
import com.dralato.sdk.internal.util.Observers;
import com.dralato.sdk.json.JSONObject;

/**
 * The SDK's shared state; publicUserInfo and overlayState come from the companion app's commands
 * and are notified under those names.
 */
public class GojiState {
    private static String appId;
    private static Context context;
    private static Activity activity;
    private static JSONObject publicUserInfo;
    /**
     * Stays closed until the first overlay/state command arrives.
     */
    private static BGOverlayState overlayState = BGOverlayState.BGOverlayStateClosed;

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        GojiState.appId = appId;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        GojiState.context = context;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        GojiState.activity = activity;
    }

    /** Whether the SDK runs inside the companion app itself. */
    public static boolean getInService() {
        // False without a context, so it reads false before setContext is called.
        return context != null && context.getPackageName().equals("com.dralato.mygoji");
    }

    public static JSONObject getPublicUserInfo() {
        return publicUserInfo;
    }

    public static BGOverlayState getOverlayState() {
        return overlayState;
    }

    static final CommandObservers.Observer userPublicInfo = new CommandObservers.Observer("user/public-info") {
        @Override
        public void runCommand(JSONObject data) {
            // No data when nobody is logged in.
            publicUserInfo = data;
            Observers.Notify(GojiState.class, "publicUserInfo");
        }
    };

    static final CommandObservers.Observer overlayStateSet = new CommandObservers.Observer("overlay/state") {
        @Override
        public void runCommand(JSONObject data) {
            // The state string must be an exact BGOverlayState constant name, such as
            // BGOverlayStateOpening. valueOf throws on any other string, and on null when the key
            // is missing.
            overlayState = BGOverlayState.valueOf(data.getString("state"));
            Observers.Notify(GojiState.class, "overlayState");
        }
    };
}
