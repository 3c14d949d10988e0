/*
 * Process-wide settings the agent reads, held as mutable static fields. Any code can change them,
 * and every reader sees the latest value.
 */
package cmcc.ueprob.agent;

/**
 * The agent's settings, filled by UEProbAgent.InitialConfig; the defaults are its fallbacks.
 */
public class PublicResource {
	public static String webservice_log_api = "";
	public static long new_session_timer = 3000L;
	/**
	 * Null means no proxy address is set; the port below stays 0 until one is given.
	 */
	public static String wifi_proxy_addr = null;
	public static int wifi_proxy_port = 0;
	public static boolean flag_user_location_open = false;
	public static int flag_batch_policy = 12;
	public static int flag_upload_policy = 22;
	public static boolean flag_activity_duration_track = true;
	public static boolean flag_imei_md5 = false;
	public static boolean flag_imsi_md5 = false;
	public static String wifi_mac_addr = null;
	public static int LOG_LEVEL = Utilities.LOG_LEVEL_RELEASE;
}
