/*
 * Checks that the two dpad flags reach the companion together in one set-client-params object.
 * Also checks that the flags are sent again when the companion reports service/connected.
 */
package com.dralato.sdk;

import static org.junit.Assert.assertEquals;

import com.dralato.KreatureKrunch.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ClientParamsTest {
    @Test
    public void dpadFlagsReachTheCompanionTogetherAndAgainOnConnect() {
        Game.start(Game.user());
        Game.onGL(new Callable<Object>() {
            public Object call() {
                BG.setEnableLeftDpad(true);
                BG.setEnableRightDpad(false);
                return null;
            }
        });
        Game.settle();
        String both = "{\"enable_left_dpad\":true,\"enable_right_dpad\":false}";
        assertEquals(both, Game.companion.clientParams.toString());

        // Cleared, so the next assertion can only pass on a fresh resend.
        Game.companion.clientParams = null;
        Game.send("service/connected", null);
        assertEquals(both, Game.companion.clientParams.toString());
        assertEquals(4, Collections.frequency(Game.companion.received, "service/set-client-params"));
    }
}
