/*
 * The contract a payment plug-in implements: it starts a purchase from string product fields, and
 * reports its order id, versions and id.
 */
package com.peltetra.framework;

import java.util.Hashtable;

public interface InterfaceIAP {
    String getOrderId();

    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();

    void payForProduct(Hashtable<String, String> productInfo);

    void setDebugMode(boolean debug);
}
