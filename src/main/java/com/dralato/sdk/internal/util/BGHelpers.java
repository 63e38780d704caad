/*
 * Static helpers for a system version check, reading the app id from the manifest's meta-data, and
 * closing a dialog when its activity pauses.
 */
package com.dralato.sdk.internal.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.dralato.sdk.internal.GojiActivityLifecycleCallbacks;

public class BGHelpers {
    /** Android 4.3 (API 18) or later: the controllers use Bluetooth LE. */
    public static boolean systemSupported() {
        return Build.VERSION.SDK_INT >= 18;
    }

    /** The manifest's com.dralato.sdk.APP_ID meta-data, or null. */
    public static String appId(Context ctx) {
        try {
            // Without GET_META_DATA, metaData would stay null. An app with no meta-data at all
            // also gives null, which is handled below.
            Bundle metaData = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("com.dralato.sdk.APP_ID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Registers an application-wide lifecycle listener. On the first pause of the given activity,
     * it dismisses the dialog and unregisters itself. Pauses of other activities are ignored, so
     * the listener stays registered until that activity pauses.
     */
    public static void dismissWhenActivityPaused(final Dialog dialog, final Activity activity) {
        activity.getApplication().registerActivityLifecycleCallbacks(
                new GojiActivityLifecycleCallbacks.SimpleActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityPaused(Activity pausedActivity) {
                        if (pausedActivity == activity) {
                            dialog.dismiss();
                            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                        }
                    }
                });
    }
}
