// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration: what initialization found out.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
    enum ConsentDialogState { UNKNOWN, APPLIES, DOES_NOT_APPLY }

    String getCountryCode();

    ConsentDialogState getConsentDialogState();
}
