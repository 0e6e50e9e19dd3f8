package com.peltetra.framework;

/**
 * Marks an ad plug-in; its methods are called by name through PluginWrapper.
 */
public interface InterfaceAds {
}
