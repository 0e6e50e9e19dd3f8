// Stand-in for Google Play Billing's AccountIdentifiers: the obfuscated account id a purchase flow was given.
package com.android.billingclient.api;

public class AccountIdentifiers {
    private final String accountId;

    AccountIdentifiers(String accountId) {
        this.accountId = accountId;
    }

    public String getObfuscatedAccountId() {
        return accountId;
    }
}
