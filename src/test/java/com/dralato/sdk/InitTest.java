/*
 * Checks that BG.init off the main thread throws IllegalStateException when no task runner is set.
 * Also checks that init on the main thread installs a runner that posts to the main looper and
 * that a later SetRunInMainThread cannot replace.
 */
package com.dralato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dralato.sdk.internal.PrimaryThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    /**
     * Records, in order, which runner or task ran.
     */
    final ArrayList<String> ran = new ArrayList<String>();

    /**
     * Records itself but never runs the task it is given.
     */
    final TaskRunner gameRunner = new TaskRunner() {
        public void run(Runnable task) {
            ran.add("game runner");
        }
    };

    final Runnable task = new Runnable() {
        public void run() {
            ran.add("task");
        }
    };

    @Test
    public void initOffTheMainThreadNeedsARunnerAndOnItInstallsALockedOne() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Throwable[] thrown = new Throwable[1];
        Thread other = new Thread(new Runnable() {
            public void run() {
                try {
                    BG.init(app);
                } catch (Throwable e) {
                    thrown[0] = e;
                }
            }
        });
        other.start();
        other.join();
        assertTrue(thrown[0] instanceof IllegalStateException);

        // Setting a runner directly routes the task through it. This adds the first entry, "game
        // runner", while the task itself is dropped.
        BG.SetTaskRunner(gameRunner);
        PrimaryThread.run(task);
        // Cleared again, so the runner used after init must come from init.
        BG.SetTaskRunner(null);

        BG.init(app);
        BG.SetRunInMainThread(gameRunner);
        PrimaryThread.run(task);
        // Still one entry: the task was posted rather than run, because init's locked runner
        // ignored the game runner set just above.
        assertEquals(1, ran.size());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper runs the posted task, which gives [game runner, task].
        assertEquals("[game runner, task]", ran.toString());
    }
}
