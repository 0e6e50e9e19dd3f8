// Stand-in for Facebook Audience Network's Ad: an ad and its placement.
package com.facebook.ads;

public interface Ad {
	String getPlacementId();
}
