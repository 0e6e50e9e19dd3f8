/*
 * The contract an account plug-in implements: login, account switch and binding, login state, the
 * user id alone or with its prefix, the user type, feature checks by name, game-user info and
 * versions.
 */
package com.peltetra.framework;

public interface InterfaceUser {
    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();

    String getUserID();

    boolean isLogined();

    boolean isSupportFunction(String name);

    void login();

    void accountSwitch();

    void bindAccount(String account);

    String getLoginUserType();

    String getUserIDPrefix();

    String getUserIDWithPrefix();

    void setGameUserInfo(GameUserInfo userInfo);

    void setDebugMode(boolean debug);
}
