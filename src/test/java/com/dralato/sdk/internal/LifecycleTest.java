/*
 * Checks how the SDK's connection follows the game's activity. Destroying some other activity
 * leaves GojiState's activity and the client's readiness as they were. Once the game's activity
 * detaches from its window, a task given to PrimaryThread no longer runs. Pausing, stopping and
 * destroying the game's activity clears the current activity, ends readiness and unbinds one
 * service connection.
 */
package com.dralato.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dralato.KreatureKrunch.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    /**
     * Set only by the task passed to PrimaryThread.run, so it stays false if that task never runs.
     */
    boolean ran;

    @Test
    public void destroyingTheCurrentActivityClosesTheConnection() {
        Game.start(Game.user());
        // A second, unrelated activity goes through its whole life; the game's activity and
        // connection must be untouched.
        Robolectric.buildActivity(Activity.class).setup().destroy();
        assertSame(Game.activity, GojiState.getActivity());
        assertTrue(GojiClient.get().isReady());

        Game.activity.onDetachedFromWindow();
        PrimaryThread.run(new Runnable() {
            public void run() {
                ran = true;
            }
        });
        Game.settle();
        assertFalse(ran);

        Game.controller.pause().stop().destroy();
        assertNull(GojiState.getActivity());
        assertFalse(GojiClient.get().isReady());
        // Exactly one service connection has been unbound.
        assertEquals(1, shadowOf(Game.activity.getApplication()).getUnboundServiceConnections().size());
    }
}
