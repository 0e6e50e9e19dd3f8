// Stand-in for Facebook Audience Network's RewardData: the user and currency for server-side reward checks.
package com.facebook.ads;

public class RewardData {
	private final String userId;
	private final String currency;

	public RewardData(String userId, String currency) {
		this.userId = userId;
		this.currency = currency;
	}
}
