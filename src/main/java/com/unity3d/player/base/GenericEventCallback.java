/*
 * Callback taking one value of type T; GetCutoutHeight passes it the inset height.
 */
package com.unity3d.player.base;

public interface GenericEventCallback<T> {
    void doEvent(T val);
}
