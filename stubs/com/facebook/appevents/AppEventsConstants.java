// Stand-in for the Facebook SDK's standard event and parameter names
// (com.facebook.appevents.AppEventsConstants): only the names the game's analytics use.
package com.facebook.appevents;

public class AppEventsConstants {

	public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
	public static final String EVENT_NAME_ACHIEVED_LEVEL = "fb_mobile_level_achieved";
	public static final String EVENT_NAME_UNLOCKED_ACHIEVEMENT = "fb_mobile_achievement_unlocked";
	public static final String EVENT_NAME_COMPLETED_TUTORIAL = "fb_mobile_tutorial_completion";
	public static final String EVENT_NAME_VIEWED_CONTENT = "fb_mobile_content_view";

	public static final String EVENT_PARAM_REGISTRATION_METHOD = "fb_registration_method";
	public static final String EVENT_PARAM_LEVEL = "fb_level";
	public static final String EVENT_PARAM_DESCRIPTION = "fb_description";
	public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
	public static final String EVENT_PARAM_CONTENT_TYPE = "fb_content_type";
	public static final String EVENT_PARAM_NUM_ITEMS = "fb_num_items";
	public static final String EVENT_PARAM_CURRENCY = "fb_currency";
	public static final String EVENT_PARAM_SUCCESS = "fb_success";
}
