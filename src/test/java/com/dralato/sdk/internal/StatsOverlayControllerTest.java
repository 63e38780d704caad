/*
 * Checks that the controller's left_dpad button code toggles the stats overlay. Making another
 * activity current closes the overlay. With a logged-out user or this app id value, a press leaves
 * it closed. leftDpad sends the code, then reads the state through Game.onGL using the state
 * callable.
 */
package com.dralato.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.AlertDialog;

import com.dralato.KreatureKrunch.Game;
import com.dralato.sdk.BG;
import com.dralato.sdk.internal.util.JS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StatsOverlayControllerTest {
    static final Callable<String> state = new Callable<String>() {
        public String call() {
            return OverlayButtonTest.state();
        }
    };

    static String leftDpad() {
        Game.send("button/code", JS.obj("code", "left_dpad"));
        return Game.onGL(state);
    }

    @Test
    public void leftDpadTogglesTheStatsOverlayOnlyForAUser() {
        Game.start(Game.user());
        // Each press flips the state: open, closed, open again.
        assertEquals("true Opened", leftDpad());
        assertEquals("false Closed", leftDpad());
        assertEquals("true Opened", leftDpad());

        // Making another activity current closes the overlay; the next press reopens it without
        // showing any dialog.
        final Activity other = Robolectric.setupActivity(Activity.class);
        Game.onGL(new Callable<Object>() {
            public Object call() {
                BG.setCurrentActivity(other);
                return null;
            }
        });
        Game.settle();
        assertEquals("false Closed", Game.onGL(state));
        assertEquals("true Opened", leftDpad());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Logged out, the press leaves the overlay closed and shows the login prompt.
        Game.send("user/public-info", null);
        assertEquals("false Closed", leftDpad());
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Log into Goji Play?", OverlayButtonPromptsTest.message(login));

        // With the app id set to this value, the press leaves the overlay closed and shows no new
        // dialog, so the latest one is still the login prompt.
        GojiState.setAppId("YOUR_GOJI_APP_ID");
        assertEquals("false Closed", leftDpad());
        assertSame(login, ShadowAlertDialog.getLatestAlertDialog());
    }
}
