/*
 * Checks that camera/set configures MotionFilter. The sampleRegions object is stored as sent and
 * the filter is bound to the game's activity. The enabled flag is taken from the message and turns
 * false when the key is absent.
 */
package com.dralato.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralato.KreatureKrunch.Game;
import com.dralato.sdk.internal.util.JS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraModeTest {
    @Test
    public void cameraSetSetsRegionsThenEnabledWhichIsFalseWhenMissing() {
        Game.start(Game.user());
        Game.send("camera/set", JS.obj("enabled", true, "sampleRegions", JS.obj("left", JS.obj("x", 0))));
        assertTrue(MotionFilter.get().enabled);
        assertEquals("{\"left\":{\"x\":0}}", MotionFilter.get().sampleRegions.toString());
        assertEquals(Game.activity, MotionFilter.get().activity);

        // This message has no enabled key, so the filter that was enabled becomes disabled, and
        // the regions are replaced by the empty object.
        Game.send("camera/set", JS.obj("sampleRegions", JS.obj()));
        assertFalse(MotionFilter.get().enabled);
        assertEquals("{}", MotionFilter.get().sampleRegions.toString());
    }
}
