package com.dralato.KreatureKrunch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.dralato.mygoji.CompanionService;
import com.dralato.sdk.internal.GojiButtonHelpers;
import com.dralato.sdk.internal.util.JS;
import com.dralato.sdk.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the game as the host does: the companion app installed, its overlay activity resolving and
 * its service (the stand-in) bound for the SDK's intent.
 */
public class Game {
    /**
     * Set by start(); static, so every start replaces what the previous one left.
     */
    public static CompanionService companion;
    public static ActivityController<KreatureKrunch> controller;
    public static KreatureKrunch activity;
    /**
     * A do-nothing task; onGL with it waits until the GL thread has run everything queued before
     * it.
     */
    public static final Callable<Object> NOTHING = new Callable<Object>() {
        public Object call() {
            return null;
        }
    };

    /** The companion app installed, with its overlay activity. */
    public static void installCompanion() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo myGoji = new PackageInfo();
        myGoji.packageName = "com.dralato.mygoji";
        shadowOf(app.getPackageManager()).installPackage(myGoji);
        ResolveInfo overlay = new ResolveInfo();
        overlay.activityInfo = new ActivityInfo();
        overlay.activityInfo.packageName = "com.dralato.mygoji";
        overlay.activityInfo.name = "com.dralato.mygoji.OverlayActivity";
        // The overlay intent must resolve to an activity in the companion's package, not only the
        // package be present.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(GojiButtonHelpers.getOverlayIntent(), overlay);
    }

    /** Starts the game and lets it and the companion stand-in talk until both are idle. */
    public static KreatureKrunch start(JSONObject user) {
        installCompanion();
        Application app = RuntimeEnvironment.getApplication();
        companion = new CompanionService(user);
        // The intent must equal the one GojiClient binds with, action and package, or the bind
        // finds no service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.dralato.mygoji.SERVICE").setPackage("com.dralato.mygoji"),
                new ComponentName("com.dralato.mygoji", "com.dralato.mygoji.Service"),
                companion.getReceiveMessenger().getBinder());
        // setup() takes the activity through create, start and resume; settle() then lets the bind
        // and the first messages through.
        controller = Robolectric.buildActivity(KreatureKrunch.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Runs the task on the game's GL thread, the SDK's primary thread, and gives its result. */
    @SuppressWarnings("unchecked")
    public static <T> T onGL(final Callable<T> task) {
        // Slot 0 holds the result, slot 1 anything thrown on the GL thread.
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        activity.runOnGLThread(new Runnable() {
            public void run() {
                try {
                    result[0] = task.call();
                } catch (Throwable e) {
                    result[1] = e;
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            // Ten seconds, so a stuck GL thread fails the test instead of hanging it.
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("The GL thread did not answer");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Rethrown here, so a failure on the GL thread fails the test.
        if (result[1] != null) {
            throw new AssertionError(result[1]);
        }
        return (T) result[0];
    }

    /** The companion stand-in sends the command, and the game handles it. */
    public static void send(String cmd, JSONObject data) {
        // Wrapped as the companion app sends commands, {"cmd": NAME, "data": OBJECT}.
        companion.send(JS.obj("cmd", cmd, "data", data));
        // Settled before returning, so the handlers have run before the caller asserts.
        settle();
    }

    public static JSONObject user() {
        // user_app_profile is JSON text inside a string, not a nested object.
        return JS.obj("username", "krunch", "user_id", "42", "locale_code", "de_DE", "machine_type", "bike",
                "menu_control_right", true, "user_app_profile", "{\"level\":3}");
    }

    /** Runs the GL thread and the main looper in turn until the messages between them are done. */
    public static void settle() {
        // A fixed 20 rounds, not a check for quiet; a longer exchange between the threads would be
        // cut short.
        for (int i = 0; i < 20; i++) {
            onGL(NOTHING);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
