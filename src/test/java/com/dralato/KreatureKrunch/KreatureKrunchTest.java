package com.dralato.KreatureKrunch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dralato.sdk.BG;
import com.dralato.sdk.internal.GojiState;

import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KreatureKrunchTest {
    @Test
    public void startConnectsTheGameToTheCompanionApp() {
        KreatureKrunch activity = Game.start(Game.user());

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // The SDK's current activity must be the very activity the controller built.
        assertSame(activity, GojiState.getActivity());
        // Connecting sends the client parameters to the companion at least once.
        assertTrue(Game.companion.received.contains("service/set-client-params"));
        String[] user = Game.onGL(new Callable<String[]>() {
            public String[] call() {
                // Read on the GL thread, so the thread name in the result proves where these SDK
                // calls ran.
                return new String[] {BG.loginState().name(), BG.bgUserInfo().screenName, Thread.currentThread().getName()};
            }
        });
        assertArrayEquals(new String[] {"BG_LOGGED_IN", "krunch", "GLThread"}, user);
        // Any ERROR under the BG tag fails the test, so the primary-thread check must not have
        // logged from the GL thread.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BG")) {
            assertNotEquals("calls from the GL thread are in the primary thread", Log.ERROR, item.type);
        }
    }

    @Test
    public void versionIsTheManifestsVersionName() {
        // What an unsupported system leaves: the SDK with no context.
        GojiState.setContext(null);
        assertEquals("", KreatureKrunch.getKKVersion());
        GojiState.setContext(RuntimeEnvironment.getApplication());
        // 1.0 is the game manifest's version name, not the SDK's 1.0.0.
        assertEquals("1.0", KreatureKrunch.getKKVersion());
    }
}
