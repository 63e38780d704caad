// Stand-in for the companion app's bound service (package com.dralato.mygoji): the far end of the
// SDK's BufferedMessaging. Once paired it sends service/connected, the user it was given (or none)
// and the controllers' status; it keeps the last client params and answers the stats overlay's
// show and hide with its new state.
package com.dralato.mygoji;

import com.dralato.sdk.internal.BufferedMessaging;
import com.dralato.sdk.internal.util.JS;
import com.dralato.sdk.json.JSONObject;

import java.util.ArrayList;

public class CompanionService extends BufferedMessaging {
    private final JSONObject user;
    public final ArrayList<String> received = new ArrayList<String>();
    public JSONObject clientParams;

    public CompanionService(JSONObject user) {
        super(null, "MyGojiService");
        this.user = user;
    }

    @Override
    public void onConnectionReady() {
        send(JS.obj("cmd", "service/connected"));
        send(user == null ? JS.obj("cmd", "user/public-info") : JS.obj("cmd", "user/public-info", "data", user));
        send(JS.obj("cmd", "device/status", "data", JS.obj("connected", true)));
    }

    @Override
    public void handleCommand(JSONObject command) {
        String cmd = command.getString("cmd");
        received.add(cmd);
        if (cmd.equals("service/set-client-params")) {
            clientParams = command.getJSONObject("data");
        } else if (cmd.equals("stats-overlay/show") || cmd.equals("stats-overlay/hide")) {
            String state = cmd.endsWith("show") ? "Opened" : "Closed";
            send(JS.obj("cmd", "stats-overlay/state", "data", JS.obj("state", state)));
        }
    }
}
