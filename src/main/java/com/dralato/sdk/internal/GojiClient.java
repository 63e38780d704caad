/*
 * Holds one process-wide client that binds to the companion app's service. Once the service
 * connects, the client wraps its binder in a BufferedMessaging whose incoming commands go straight
 * to CommandObservers.runCommand. init creates the singleton, setConnectionsEnabled binds or
 * unbinds, and isReady tells GojiClientRequest whether the connection can send.
 */
package com.dralato.sdk.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.dralato.sdk.json.JSONObject;

/**
 * The SDK's connection to the companion app's service: its messages go to CommandObservers.
 */
public class GojiClient {
    /**
     * Null until init runs, so get returns null before that.
     */
    private static GojiClient client;

    BufferedMessaging connection;
    private boolean bound;

    public static void init() {
        if (client == null) {
            client = new GojiClient();
        }
    }

    public static GojiClient get() {
        return client;
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.v("BG", "Connected to " + name);
            // Each time the service connects, a new connection replaces the field.
            connection = new BufferedMessaging(new Messenger(service), "MyGoji") {
                @Override
                public void handleCommand(JSONObject command) {
                    CommandObservers.runCommand(command);
                }
            };
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            connection.close();
        }
    };

    /** Binds to the companion app's service (true), or unbinds and closes the connection (false). */
    public void setConnectionsEnabled(boolean enabled) {
        Context context = GojiState.getContext();
        // Nothing happens without a context. A call that repeats the current bound state returns
        // early, so bindService and unbindService are not called twice in a row.
        if (context == null || enabled == bound) {
            return;
        }
        bound = enabled;
        if (enabled) {
            Intent intent = new Intent("com.dralato.mygoji.SERVICE").setPackage("com.dralato.mygoji");
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            context.unbindService(serviceConnection);
            if (connection != null) {
                connection.close();
            }
        }
    }

    public boolean isReady() {
        // False before the first connection, and false once the connection reports that it is
        // disconnected.
        return connection != null && !connection.isDisconnected();
    }
}
