package com.peltetra.framework.controller.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's role, built from the info JSON {roleId, roleName, roleLevel, serverId, serverName}.
 */
public class GameUserInfo extends com.peltetra.framework.GameUserInfo {

    public GameUserInfo(String json) throws JSONException {
        JSONObject info = new JSONObject(json);
        roleId = info.optString("roleId");
        roleName = info.optString("roleName");
        roleLevel = info.optString("roleLevel");
        serverId = info.optString("serverId");
        serverName = info.optString("serverName");
    }
}
