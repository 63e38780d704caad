package com.dralato.sdk;

import static org.junit.Assert.assertEquals;

import com.dralato.KreatureKrunch.Game;
import com.dralato.sdk.internal.util.JS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OverlayStateTest {
    /**
     * Counts bgOverlayStateChanged calls.
     */
    int changes;

    @Test
    public void overlayStateReachesTheGameAndItsDelegates() {
        Game.start(Game.user());
        BG.registerDelegate(new BGUserDelegate() {
            public void bgUserUpdated() {
            }

            public void bgOverlayStateChanged() {
                changes++;
            }
        });
        // The state text is the exact enum constant name, which GojiState passes to valueOf.
        Game.send("overlay/state", JS.obj("state", "BGOverlayStateOpening"));
        assertEquals(BG.BGOverlayState.BGOverlayStateOpening, Game.onGL(new Callable<BG.BGOverlayState>() {
            public BG.BGOverlayState call() {
                return BG.overlayState();
            }
        }));
        assertEquals(1, changes);
    }
}
