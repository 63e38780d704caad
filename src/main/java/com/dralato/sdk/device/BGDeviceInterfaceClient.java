/*
 * Keeps a static connected flag that an observer of the device/status command overwrites with each
 * message's connected value, and isConnected reads it. The flag stays false until initFitDevAPI
 * has registered that observer and a message has arrived.
 */
package com.dralato.sdk.device;

import android.content.Context;

import com.dralato.sdk.internal.CommandObservers;
import com.dralato.sdk.json.JSONObject;

/**
 * Whether the controllers are connected, as the companion app's device/status reports.
 */
public class BGDeviceInterfaceClient {
    private static boolean connected;
    private static CommandObservers.Observer deviceStatus;

    /**
     * The null check means repeated calls register only one observer.
     */
    public static void initFitDevAPI(Context context) {
        if (deviceStatus == null) {
            deviceStatus = new CommandObservers.Observer("device/status") {
                @Override
                public void runCommand(JSONObject data) {
                    // A message without a connected key reads as false.
                    connected = data.getBoolean("connected");
                }
            };
        }
    }

    public static boolean isConnected() {
        return connected;
    }
}
