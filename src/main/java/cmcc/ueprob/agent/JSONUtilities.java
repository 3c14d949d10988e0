/*
 * Holds the agent's key names and two small string helpers. Each constant's token is its name with
 * the four-character "tkn_" prefix cut off, for example tkn_session_id gives "session_id". The
 * token is computed once per constant, so callers get the same String each time.
 */
package cmcc.ueprob.agent;

/**
 * The keys the agent writes (messages, header, preferences, form field). Each key is its constant's
 * name without "tkn_", one String instance per key, so keys compare with ==.
 */
public enum JSONUtilities {
	tkn_launch, tkn_terminate, tkn_event, tkn_error, tkn_flush,
	tkn_type, tkn_session_id, tkn_time, tkn_event_id, tkn_attribute, tkn_label, tkn_acc,
	tkn_context, tkn_duration, tkn_activities, tkn_header, tkn_body,
	tkn_appkey, tkn_start_millis, tkn_end_millis, tkn_userid,
	tkn_device_mac, tkn_device_id, tkn_device_imsi, tkn_device_model, tkn_device_manufacture,
	tkn_channel, tkn_app_version, tkn_version_code, tkn_sdk_type, tkn_sdk_version, tkn_os,
	tkn_os_version, tkn_country, tkn_language, tkn_timezone, tkn_resolution, tkn_access,
	tkn_access_subtype, tkn_carrier, tkn_lat, tkn_lng, tkn_cpu, tkn_unknown, tkn_content;

	private final String token = name().substring(4);

	public String getToken() {
		return token;
	}

	/**
	 * Cuts s to at most max characters, for example ("abcdef", 4) gives "abcd"; s must not be
	 * null.
	 */
	public static String GetRestrictLengthString(String s, int max) {
		return s.length() > max ? s.substring(0, max) : s;
	}

	/**
	 * Turns null into an empty string so callers can append or measure the result without a null
	 * check.
	 */
	public static String GetSecureStringEmpty(String s) {
		return s == null ? "" : s;
	}
}
