/*
 * Walks BG.showOverlay through its failing checks, each of which shows its own dialog:
 * disconnected controllers, a logged-out user, a missing companion app and an unsupported Android
 * version. The checks are broken one after another, and each newly broken one's prompt replaces
 * the last. This shows that version wins over app, app over login, and login over controllers.
 * Pausing the activity must close the prompts. With no current activity, a press shows nothing and
 * logs an error instead.
 */
package com.dralato.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.dralato.KreatureKrunch.Game;
import com.dralato.sdk.BG;
import com.dralato.sdk.internal.util.JS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OverlayButtonPromptsTest {
    /**
     * Returns the newest dialog, which is an older one if this press showed none; the last
     * assertion relies on that.
     */
    static AlertDialog press() {
        Game.onGL(OverlayButtonTest.press);
        Game.settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Clicks the positive button and runs the main looper so the click's work completes, then
     * returns the intent the game activity started, as a URI string.
     */
    static String clickAndFollow(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(Game.activity).getNextStartedActivity().toUri(0);
    }

    @Test
    public void eachFailedCheckShowsItsPromptUntilTheActivityPauses() {
        Game.start(Game.user());
        Game.send("device/status", JS.obj("connected", false));
        AlertDialog connect = press();
        assertEquals("Please return to GojiPlay and connect controllers.", message(connect));

        // Controllers are still disconnected, yet the login prompt shows, so the login check takes
        // precedence.
        Game.send("user/public-info", null);
        AlertDialog login = press();
        assertEquals("Log into Goji Play?", message(login));
        assertEquals("#Intent;action=com.dralato.mygoji;category=android.intent.category.DEFAULT;end",
                clickAndFollow(login));

        // With the companion package removed, a GojiPopup shows instead, and its button opens the
        // store page for the companion.
        shadowOf(Game.activity.getPackageManager()).removePackage("com.dralato.mygoji");
        AlertDialog popup = press();
        assertTrue(popup instanceof GojiPopup);
        assertTrue(clickAndFollow(popup).startsWith("http://www.amazon.com/gp/mas/dl/android?p=com.dralato.mygoji"));
        // Opens a fresh popup for the pause check below.
        popup = press();

        // SDK_INT is lowered for this one press and restored before the assertion, so later
        // presses see a current version.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        AlertDialog notSupported = press();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        assertEquals("This device is not supported by Goji Play.", message(notSupported));

        // Pausing must leave none of the prompts showing.
        Game.controller.pause();
        assertFalse(connect.isShowing() || popup.isShowing() || notSupported.isShowing());

        Game.onGL(new Callable<Object>() {
            public Object call() {
                BG.setCurrentActivity(null);
                return null;
            }
        });
        // With no current activity the press shows nothing new, so the latest dialog is still the
        // unsupported one, and an error goes to the BG log tag.
        assertSame(notSupported, press());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BG")) {
            logged |= item.type == Log.ERROR && item.msg.startsWith("showOverlay was called, but the current activity isn't set.");
        }
        assertTrue(logged);
    }
}
