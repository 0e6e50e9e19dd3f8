package com.peltetra.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user the login server accepted; toString is the JSON sent as the login result.
 */
public class LoginCallbackDataInfo {
    public String pid;
    public String pid_prefix;
    public String user_type;

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("pid", pid);
            json.put("pid_prefix", pid_prefix);
            json.put("user_type", user_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
