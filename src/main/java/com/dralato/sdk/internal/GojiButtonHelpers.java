/*
 * Static helpers that decide which prompt or overlay to show. showOverlay checks, in order, device
 * support, whether the package in isMyGojiInstalled is present, whether user info exists, and
 * whether the device interface client is connected. Depending on the first failing check it shows
 * the unsupported dialog, the install prompt, the login prompt or the connect prompt; if all pass,
 * it toggles the stats overlay. Dialogs are built on the activity's UI thread and registered with
 * BGHelpers.dismissWhenActivityPaused. Login and connection state are read on the primary thread
 * through PrimaryThread.run.
 */
package com.dralato.sdk.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.dralato.sdk.BG;
import com.dralato.sdk.device.BGDeviceInterfaceClient;
import com.dralato.sdk.internal.util.BGHelpers;

public class GojiButtonHelpers {
    /**
     * Runs on the caller's thread; showOverlay calls it from inside runOnUiThread. The dialog is
     * tied to the activity from GojiState.
     */
    static void showNotSupportedDialog() {
        Activity activity = GojiState.getActivity();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        // set message and title
        alertDialogBuilder.setMessage("This device is not supported by Goji Play.").setTitle("Northwind");

        // set button
        alertDialogBuilder
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
        BGHelpers.dismissWhenActivityPaused(alertDialog, activity);
    }

    /**
     * The intent names only an action, so whichever component handles that action receives it.
     */
    public static Intent getOverlayIntent() {
        return new Intent("com.dralato.SHOW_OVERLAY");
    }

    /**
     * Toggles the stats overlay. If no user is logged in, the overlay is hidden and the user is
     * asked to log in.
     */
    public static void showStatsOverlay() {
        // Overlay state and user info are read here, so callers must already be on the primary
        // thread.
        PrimaryThread.assertInPrimaryThread();

        if (GojiState.getPublicUserInfo() == null) {
            // The prompt is posted to the Android thread while the overlay is hidden right away on
            // the primary thread. The prompt is skipped when the app id equals "YOUR_GOJI_APP_ID",
            // compared ignoring case.
            PrimaryThread.runInAndroidThread(new Runnable() {
                public void run() {
                    String appId = GojiState.getAppId();
                    if (!appId.equalsIgnoreCase("YOUR_GOJI_APP_ID")) {
                        Log.v("BG", "XXXXXXX Showing ast to login dialog from showStatsOverlay()");
                        showAskToLoginDialog(GojiState.getActivity());
                    }
                }
            });
            StatsOverlay.get().hideOverlay();
            Log.v("BG", "Failed to show stats overlay because user was not logged in");
            return;
        }

        // This acts as a toggle: while the overlay is Opening or Opened a call hides it, and
        // otherwise a call shows it.
        if (StatsOverlay.get().overlayState == StatsOverlay.BGStatsOverlayState.Opening || StatsOverlay.get().overlayState == StatsOverlay.BGStatsOverlayState.Opened) {
            Log.v("BG", "Request to hide the overlay");
            StatsOverlay.get().hideOverlay();
            return;
        }

        Log.v("BG", "Request to show the overlay");
        StatsOverlay.get().showOverlay();
    }

    /**
     * Shows no dialog. It opens a web page through the application context, which needs
     * FLAG_ACTIVITY_NEW_TASK because that context is not an Activity.
     */
    private static void showBasicAskToInstallDialog() {
        if (!BGHelpers.systemSupported()) {
            Log.e("BG", "showBasicAskToInstallDialog: unsupported device");
            return;
        }

        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.northwind.example/ngp"));
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        GojiState.getContext().startActivity(myIntent);
    }

    /**
     * Device support is checked again on the UI thread. If the popup reports that it did not show,
     * the browser fallback is used instead.
     */
    static void showAskToInstallDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (!BGHelpers.systemSupported()) {
                    Log.e("BG", "showAskToInstallDialog: unsupported device");
                    return;
                }

                GojiPopup popup = new GojiPopup(activity);
                popup.show();
                if (!popup.didShow()) {
                    showBasicAskToInstallDialog();
                } else {
                    BGHelpers.dismissWhenActivityPaused(popup, GojiState.getActivity());
                }
            }
        });
    }

    /**
     * OK launches an activity by action with the DEFAULT category. Cancel does nothing beyond the
     * dialog's own dismissal on button press. Dismissal is tied to GojiState's activity, not
     * necessarily the argument.
     */
    static void showAskToLoginDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                // set message and title
                alertDialogBuilder.setMessage("Log into Goji Play?").setTitle("Northwind");

                // set buttons
                alertDialogBuilder
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                Intent LaunchIntent = new Intent("com.dralato.mygoji");
                                LaunchIntent.addCategory("android.intent.category.DEFAULT");
                                activity.startActivity(LaunchIntent);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
                BGHelpers.dismissWhenActivityPaused(alertDialog, GojiState.getActivity());
            }
        });
    }

    /**
     * Built the same way as the login prompt; only the message differs.
     */
    static void showAskToConnectDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                // set message and title
                alertDialogBuilder.setMessage("Please return to GojiPlay and connect controllers.").setTitle("Northwind");

                // set buttons
                alertDialogBuilder
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                Intent LaunchIntent = new Intent("com.dralato.mygoji");
                                LaunchIntent.addCategory("android.intent.category.DEFAULT");
                                activity.startActivity(LaunchIntent);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
                BGHelpers.dismissWhenActivityPaused(alertDialog, GojiState.getActivity());
            }
        });
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * is the only path that reports false.
     */
    public static boolean isMyGojiInstalled(Context ctx) {
        boolean res = false;
        try {
            ctx.getPackageManager().getPackageInfo("com.dralato.mygoji", PackageManager.GET_ACTIVITIES);
            res = true;
            Log.v("BG", "XXXXXX GojiPlay is installed");
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("BG", "XXXXXX GojiPlay is NOT installed");

            res = false;
        }
        return res;
    }

    /**
     * Opens a store listing through ACTION_VIEW using the given context.
     */
    static void showAppOnAmazon(Context ctx) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.dralato.mygoji&ref=mas_pm_mygoji"));
        ctx.startActivity(intent);
    }

    public static void showOverlay(final Activity activity) {
        // Callers must be on the main looper, so the runOnUiThread below runs its work immediately
        // instead of posting it.
        if (Looper.getMainLooper() != Looper.myLooper()) throw new IllegalStateException("This function must be called in the UI thread.");

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (!BGHelpers.systemSupported()) {
                    Log.e("BG", "This device is not supported by Goji Play.");
                    showNotSupportedDialog();
                } else if (!isMyGojiInstalled(activity)) {
                    Log.v("BG", "The Goji Play app isn't installed.");
                    showAskToInstallDialog(activity);
                } else if (GojiState.getPublicUserInfo() == null) {
                    Log.v("BG", "Check for logged in state.");
                    // The login state is read through PrimaryThread.run, because BG state is
                    // handled on that thread.
                    PrimaryThread.run(new Runnable() {
                        public void run() {
                            if (BG.loginState() != BG.BGLoginState.BG_LOGGED_IN) {
                                showAskToLoginDialog(activity);
                            } else {
                                showAskToLoginDialog(activity);
                            }
                        }
                    });
                } else {
                    // showStatsOverlay asserts the primary thread, so both the connection check
                    // and the toggle run inside PrimaryThread.run.
                    PrimaryThread.run(new Runnable() {
                        public void run() {
                            if (!BGDeviceInterfaceClient.isConnected()) {
                                showAskToConnectDialog(activity);
                            } else {
                                showStatsOverlay();
                            }
                        }
                    });
                }
            }
        });
    }
}
