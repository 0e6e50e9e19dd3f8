// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue: one value, read as text or as a boolean.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    boolean asBoolean();

    String asString();
}
