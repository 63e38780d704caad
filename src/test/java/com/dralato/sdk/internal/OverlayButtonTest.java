/*
 * Checks that BG.showOverlay toggles the stats overlay through the companion. The press callable
 * and the state helper are shared with other tests, and state joins BG.statsOverlayOpened() with
 * StatsOverlay's overlayState. Each settled press sends stats-overlay/show or hide. The delegate
 * records the state at every bgOverlayStateChanged.
 */
package com.dralato.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralato.KreatureKrunch.Game;
import com.dralato.sdk.BG;
import com.dralato.sdk.BGUserDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OverlayButtonTest {
    /**
     * States seen at each bgOverlayStateChanged, in order.
     */
    final ArrayList<String> told = new ArrayList<String>();

    static final Callable<Object> press = new Callable<Object>() {
        public Object call() {
            BG.showOverlay();
            return null;
        }
    };

    static String state() {
        return BG.statsOverlayOpened() + " " + StatsOverlay.get().overlayState;
    }

    @Test
    public void buttonTogglesTheStatsOverlay() {
        Game.start(Game.user());
        BG.registerDelegate(new BGUserDelegate() {
            public void bgUserUpdated() {
            }

            public void bgOverlayStateChanged() {
                told.add(state());
            }
        });
        Game.onGL(press);
        Game.settle();
        // Opening reports twice: Opening at once, then Opened after the companion answers show
        // with stats-overlay/state.
        assertEquals(Arrays.asList("true Opening", "true Opened"), told);
        assertTrue(Game.companion.received.contains("stats-overlay/show"));

        Game.onGL(press);
        Game.settle();
        // Closing reports once, with no state in between.
        assertEquals(Arrays.asList("true Opening", "true Opened", "false Closed"), told);
        assertTrue(Game.companion.received.contains("stats-overlay/hide"));
    }
}
