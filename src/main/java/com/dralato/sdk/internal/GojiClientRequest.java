package com.dralato.sdk.internal;

import com.dralato.sdk.json.JSONObject;

/**
 * A command to the companion app, sent when the client is ready and dropped otherwise.
 */
public class GojiClientRequest {
    /**
     * Sends at once or drops the command; nothing here queues or retries it.
     */
    public GojiClientRequest(JSONObject command) {
        GojiClient client = GojiClient.get();
        if (client != null && client.isReady()) {
            client.connection.send(command);
        }
    }
}
