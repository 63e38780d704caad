package com.dralato.sdk.internal;

import com.dralato.sdk.json.JSONObject;

/**
 * Follows the controllers' button codes: left_dpad toggles the stats overlay, which was the
 * left-dpad overlay.
 */
public class ButtonCodeDetector {
    private static CommandObservers.Observer buttonCode;

    /**
     * Creating the observer registers it, so it is created only once.
     */
    public static void startListening() {
        if (buttonCode == null) {
            buttonCode = new CommandObservers.Observer("button/code") {
                @Override
                public void runCommand(JSONObject data) {
                    // The constant comes first, so a missing code (null) just doesn't match.
                    if ("left_dpad".equals(data.getString("code"))) {
                        GojiButtonHelpers.showStatsOverlay();
                    }
                }
            };
        }
    }
}
