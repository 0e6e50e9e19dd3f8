package com.peltetra.framework;

/**
 * The game's role, as the game passes it in.
 */
public class GameUserInfo {
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String serverName;

    @Override
    public String toString() {
        return "GameUserInfo{roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", serverId=" + serverId + ", serverName=" + serverName + "}";
    }
}
