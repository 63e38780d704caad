/*
 * Registers one BGUserDelegate whose two callbacks forward, without arguments, to the two native
 * methods declared below, so each SDK delegate call reaches native code.
 */
package com.dralato.sdk.internal;

import com.dralato.sdk.BG;
import com.dralato.sdk.BGUserDelegate;

/**
 * Hands the SDK's delegate calls to the game's native code.
 */
public class Native {
    public static void registerNativeDelegates() {
        BG.registerDelegate(new BGUserDelegate() {
            @Override
            public void bgUserUpdated() {
                userUpdated();
            }

            @Override
            public void bgOverlayStateChanged() {
                overlayStateChanged();
            }
        });
    }

    private static native void userUpdated();

    private static native void overlayStateChanged();
}
