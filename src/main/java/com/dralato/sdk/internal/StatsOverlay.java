/*
 * Tracks the stats overlay's state in one shared instance. showOverlay and hideOverlay set the
 * state at once and then ask the companion app to show or hide the overlay. stats-overlay/state
 * reports from the companion overwrite the state. setOverlayState notifies isShowingOverlay
 * observers only when the state really changes, so repeated equal reports notify once.
 */
package com.dralato.sdk.internal;

import com.dralato.sdk.internal.util.JS;
import com.dralato.sdk.internal.util.Observers;
import com.dralato.sdk.json.JSONObject;

/**
 * The stats overlay, shown by the companion app; each change of its state is notified under
 * isShowingOverlay.
 */
public class StatsOverlay {
    public static enum BGStatsOverlayState {
        /**
         * Opening already counts as showing, so isShowingOverlay is true as soon as showOverlay is
         * called, before any reply arrives.
         */
        Closed, Opening, Opened
    }

    private static final StatsOverlay statsOverlay = new StatsOverlay();

    BGStatsOverlayState overlayState = BGStatsOverlayState.Closed;

    public static StatsOverlay get() {
        return statsOverlay;
    }

    private void setOverlayState(BGStatsOverlayState state) {
        if (overlayState != state) {
            overlayState = state;
            Observers.Notify(this, "isShowingOverlay");
        }
    }

    public void showOverlay() {
        setOverlayState(BGStatsOverlayState.Opening);
        new GojiClientRequest(JS.obj("cmd", "stats-overlay/show"));
    }

    public void hideOverlay() {
        setOverlayState(BGStatsOverlayState.Closed);
        new GojiClientRequest(JS.obj("cmd", "stats-overlay/hide"));
    }

    /** A showing overlay belongs to the activity it was shown on. */
    public void activityChanged() {
        if (isShowingOverlay()) {
            hideOverlay();
        }
    }

    public boolean isShowingOverlay() {
        return overlayState != BGStatsOverlayState.Closed;
    }

    static final CommandObservers.Observer stateReported = new CommandObservers.Observer("stats-overlay/state") {
        @Override
        public void runCommand(JSONObject data) {
            // A reported state must be exactly Closed, Opening or Opened; any other text makes
            // valueOf throw.
            statsOverlay.setOverlayState(BGStatsOverlayState.valueOf(data.getString("state")));
        }
    };
}
