package com.dralato.sdk.internal;

import android.app.Activity;

import com.dralato.sdk.json.JSONObject;

/**
 * The camera mode's state: the current activity, the sample regions and whether it is enabled.
 */
public class MotionFilter {
    /**
     * One shared instance; get() always returns it.
     */
    private static final MotionFilter motionFilter = new MotionFilter();

    /**
     * Plain fields; the setters only store what they are given.
     */
    Activity activity;
    JSONObject sampleRegions;
    boolean enabled;

    public static MotionFilter get() {
        return motionFilter;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setSampleRegions(JSONObject sampleRegions) {
        this.sampleRegions = sampleRegions;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
