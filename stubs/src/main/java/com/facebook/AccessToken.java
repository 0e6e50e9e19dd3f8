// Stand-in for the Facebook SDK's AccessToken: a user's token, its granted permissions and expiry; holds the current one.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the current token in a static field only, where the SDK also stores it and tells listeners
 * when it changes.
 */
public final class AccessToken {
	private static AccessToken current;
	private final String token;
	private final String userId;
	private final Set<String> permissions;
	private final Date expires;

	public AccessToken(String token, String userId, Collection<String> permissions, Date expires) {
		this.token = token;
		this.userId = userId;
		this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
		this.expires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}
}
