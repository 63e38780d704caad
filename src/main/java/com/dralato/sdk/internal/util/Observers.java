package com.dralato.sdk.internal.util;

import java.util.ArrayList;

/**
 * Key-value observing: setters call Notify(subject, key), and each callback observing that key of
 * that subject runs on the notifying thread, in the order it was registered.
 */
public class Observers {
    private static class Observation {
        Object subject;
        String key;
        Runnable callback;
    }

    private static final ArrayList<Observation> observations = new ArrayList<Observation>();

    /**
     * owner is not stored, and an observation is never removed.
     */
    public static void Observe(Object subject, Object owner, String key, Runnable callback) {
        Observation observation = new Observation();
        observation.subject = subject;
        observation.key = key;
        observation.callback = callback;
        observations.add(observation);
    }

    public static void Notify(Object subject, String key) {
        // A copy, so that a callback may observe more without breaking this loop.
        for (Observation observation : new ArrayList<Observation>(observations)) {
            // Subject by identity, key by equals, e.g. GojiState.class with "overlayState".
            if (observation.subject == subject && observation.key.equals(key)) {
                observation.callback.run();
            }
        }
    }
}
