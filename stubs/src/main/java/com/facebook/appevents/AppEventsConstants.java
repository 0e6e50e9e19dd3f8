// Stand-in for the Facebook SDK's AppEventsConstants: the standard event and parameter names.
package com.facebook.appevents;

/**
 * Only nine names here; the Facebook SDK class defines many more events and parameters.
 */
public class AppEventsConstants {
	public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
	public static final String EVENT_NAME_PURCHASED = "fb_mobile_purchase";
	public static final String EVENT_NAME_COMPLETED_TUTORIAL = "fb_mobile_tutorial_completion";
	public static final String EVENT_PARAM_REGISTRATION_METHOD = "fb_registration_method";
	public static final String EVENT_PARAM_NUM_ITEMS = "fb_num_items";
	public static final String EVENT_PARAM_CONTENT_TYPE = "fb_content_type";
	public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
	public static final String EVENT_PARAM_CURRENCY = "fb_currency";
	public static final String EVENT_PARAM_SUCCESS = "fb_success";
}
