package com.dralato.sdk.internal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dralato.sdk.TaskRunner;

/**
 * The SDK's primary thread: the game's TaskRunner runs SDK tasks there, and the first thread that
 * asserts it is taken as that thread.
 */
public class PrimaryThread {
    private static TaskRunner runner;
    /**
     * Never cleared here; once set, SetRunInPrimaryThread is ignored.
     */
    private static boolean locked;
    /**
     * Null until the first assertInPrimaryThread call; that first caller decides, so it must
     * already be on the intended thread.
     */
    private static Thread primaryThread;

    /** Ignored once locked. */
    public static void SetRunInPrimaryThread(TaskRunner taskRunner) {
        if (!locked) {
            runner = taskRunner;
        }
    }

    public static void LockRunInPrimaryThread() {
        locked = true;
    }

    public static boolean taskHandlerIsSet() {
        return runner != null;
    }

    /** Runs the task through the runner; dropped when none is set. */
    public static void run(Runnable task) {
        // Read into a local once, so the check and the call use the same runner.
        TaskRunner taskRunner = runner;
        if (taskRunner == null) {
            Log.w("BG", "No task runner is set; a task was dropped");
        } else {
            taskRunner.run(task);
        }
    }

    public static void runInAndroidThread(Runnable task) {
        // A fresh Handler each time; the tasks still run in posting order on the main looper.
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * The first call marks its thread as primary; a call from another thread is logged. Android's
     * lifecycle callbacks come on the main thread while the primary thread may be the game's own.
     */
    public static void assertInPrimaryThread() {
        if (primaryThread == null) {
            primaryThread = Thread.currentThread();
        } else if (primaryThread != Thread.currentThread()) {
            // Only logs; the caller goes on running on the wrong thread.
            Log.e("BG", "Expected to be in the primary thread " + primaryThread + ", but was in " + Thread.currentThread());
        }
    }
}
