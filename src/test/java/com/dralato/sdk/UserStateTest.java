/*
 * Checks that BG's login state and user info follow the user/public-info command from the
 * companion. A delegate records BG.loginState() on each bgUserUpdated call. A callable reads
 * BG.bgUserInfo() and checks that the Goji button asks for login exactly when the user is logged
 * out. The game starts with a user, the user is then cleared, and finally the delegate is
 * unregistered before a user is sent again, so the recorded list shows which updates reached it.
 */
package com.dralato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralato.KreatureKrunch.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UserStateTest {
    /**
     * Login states in the order the delegate heard them; the test compares the whole list, so one
     * extra or missing update fails it.
     */
    final ArrayList<BG.BGLoginState> told = new ArrayList<BG.BGLoginState>();

    final BGUserDelegate delegate = new BGUserDelegate() {
        public void bgUserUpdated() {
            told.add(BG.loginState());
        }

        public void bgOverlayStateChanged() {
        }
    };

    final Callable<BGUserInfo> userInfo = new Callable<BGUserInfo>() {
        public BGUserInfo call() {
            BGUserInfo info = BG.bgUserInfo();
            // The button's login prompt must match the info: shown for BG_LOGGED_OUT and only
            // then.
            assertEquals(info.loginState == BG.BGLoginState.BG_LOGGED_OUT, BG.gojiButtonShouldShowLogin());
            return info;
        }
    };

    @Test
    public void loginStateAndUserInfoFollowTheCompanionsPublicInfo() {
        BG.registerDelegate(delegate);
        Game.start(Game.user());
        // Starting must report exactly two updates: unknown first, then logged in.
        assertEquals(Arrays.asList(BG.BGLoginState.BG_LOGIN_STATE_UNKNOWN, BG.BGLoginState.BG_LOGGED_IN), told);
        BGUserInfo info = Game.onGL(userInfo);
        assertEquals(BG.BGLoginState.BG_LOGGED_IN, info.loginState);
        assertEquals("krunch", info.screenName);
        assertEquals("42", info.userId);
        assertEquals("de_DE", info.localeCode);
        assertEquals("bike", info.machineType);
        assertTrue(info.menuControlOnRight);
        assertEquals("{\"level\":3}", info.userAppProfile);

        // A user/public-info with no data logs the user out; the locale falls back to en_US and
        // the screen name becomes null.
        Game.send("user/public-info", null);
        info = Game.onGL(userInfo);
        assertEquals(BG.BGLoginState.BG_LOGGED_OUT, info.loginState);
        assertEquals("en_US", info.localeCode);
        assertEquals(null, info.screenName);
        // The logout adds the third update.
        assertEquals(3, told.size());

        // Once unregistered, the delegate hears nothing more, so a new user leaves the count at
        // three.
        BG.unregisterDelegate(delegate);
        Game.send("user/public-info", Game.user());
        assertEquals(3, told.size());
    }
}
