package com.dralato.KreatureKrunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dralato.sdk.BG;
import com.dralato.sdk.internal.GojiState;
import com.dralato.sdk.internal.util.JS;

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
        KreatureKrunch activity = Game.start(JS.obj("username", "krunch", "user_id", "42", "locale_code", "de_DE"));

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertSame(activity, GojiState.getActivity());
        assertTrue(Game.companion.received.contains("service/set-client-params"));
        final BG.BGLoginState[] loginState = new BG.BGLoginState[1];
        final String[] user = new String[2];
        Game.onGL(new Runnable() {
            public void run() {
                loginState[0] = BG.loginState();
                user[0] = BG.bgUserInfo().screenName;
                user[1] = Thread.currentThread().getName();
            }
        });
        assertEquals(BG.BGLoginState.BG_LOGGED_IN, loginState[0]);
        assertEquals("krunch", user[0]);
        assertEquals("GLThread", user[1]);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BG")) {
            assertNotEquals("calls from the GL thread are in the primary thread", Log.ERROR, item.type);
        }
    }

    @Test
    public void versionIsTheManifestsVersionName() {
        GojiState.setContext(RuntimeEnvironment.getApplication());
        assertEquals("1.0", KreatureKrunch.getKKVersion());
    }
}
