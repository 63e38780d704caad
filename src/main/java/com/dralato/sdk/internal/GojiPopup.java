/*
 * A dialog offering to install the companion app. Its Install button opens the app's store page
 * through GojiButtonHelpers, and Cancel just closes the dialog. show does nothing until the static
 * init has run, and didShow tells the caller whether the dialog actually appeared.
 */
package com.dralato.sdk.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks to install the companion app; shown only once the popup layer is started.
 */
public class GojiPopup extends AlertDialog {
    /**
     * Shared by every popup; once init sets it, it is not reset here.
     */
    private static boolean started;
    private boolean shown;

    public static void init() {
        started = true;
    }

    public GojiPopup(final Activity activity) {
        super(activity);
        setTitle("Northwind");
        setMessage("Install Goji Play to play with your controllers.");
        setButton(BUTTON_POSITIVE, "Install", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                GojiButtonHelpers.showAppOnAmazon(activity);
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
    }

    @Override
    public void show() {
        if (started) {
            super.show();
            shown = true;
        }
    }

    public boolean didShow() {
        return shown;
    }
}
