package com.dralato.sdk.internal;

import com.dralato.sdk.json.JSONObject;

import java.util.ArrayList;

/**
 * Hands each message from the companion app, {"cmd": NAME, "data": OBJECT}, to every Observer of
 * its command.
 */
public class CommandObservers {
    /**
     * Observers add themselves when constructed and are never removed.
     */
    private static final ArrayList<Observer> observers = new ArrayList<Observer>();

    public static abstract class Observer {
        final String command;

        public Observer(String command) {
            this.command = command;
            observers.add(this);
        }

        public abstract void runCommand(JSONObject data);
    }

    static void runCommand(JSONObject message) {
        String command = message.getString("cmd");
        // Iterates a copy, so an observer created during a command doesn't break the loop; it
        // first hears the next message.
        for (Observer observer : new ArrayList<Observer>(observers)) {
            if (observer.command.equals(command)) {
                // Data is null when the message has no data object.
                observer.runCommand(message.getJSONObject("data"));
            }
        }
    }
}
