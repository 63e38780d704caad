/*
 * Walks through several small BG calls in one test. It covers log's handling of null and empty
 * strings, detecting the companion package, the API level check, and the stats overlay flag. It
 * also covers the error logged when a call comes from a thread other than the primary one.
 */
package com.dralato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.util.Log;

import com.dralato.KreatureKrunch.Game;
import com.dralato.sdk.internal.StatsOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SmallCallsTest {
    @Test
    public void smallCallsAnswerFromTheLogThePackagesTheOsAndTheOverlay() throws Exception {
        BG.log(null);
        BG.log("");
        BG.log("krunch");
        ArrayList<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BG")) {
            logged.add(item.msg);
        }
        // Null and empty strings give the same warning text; other text is logged as given.
        assertEquals("[Empty or null string passed to BG.log(), Empty or null string passed to BG.log(), krunch]",
                logged.toString());

        BG.init(RuntimeEnvironment.getApplication());
        assertFalse(BG.isMyGojiInstalled());
        Game.installCompanion();
        assertTrue(BG.isMyGojiInstalled());

        assertTrue(BG.systemSupported());
        // 17 is one below the API 18 minimum, so support turns false; the field is set back to 35
        // right after.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        assertFalse(BG.systemSupported());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);

        assertFalse(BG.statsOverlayOpened());
        StatsOverlay.get().showOverlay();
        // Reads true at once, because showOverlay sets Opening before any reply from the
        // companion.
        assertTrue(BG.statsOverlayOpened());

        Thread other = new Thread(new Runnable() {
            public void run() {
                // Called from a second thread, so the primary-thread check logs an error, which is
                // the last BG log checked below.
                BG.setPopupLocation(0);
            }
        });
        other.start();
        other.join();
        ShadowLog.LogItem last = ShadowLog.getLogsForTag("BG").get(ShadowLog.getLogsForTag("BG").size() - 1);
        assertEquals(Log.ERROR, last.type);
        assertTrue(last.msg.startsWith("Expected to be in the primary thread"));
    }
}
