/*
 * Collects app analytics on Android (session starts and ends, custom events and crash logs) and
 * uploads them as JSON batches. Static entry points check and trim their arguments, then start a
 * TriggerThread with a numeric action code. The synchronized instance actions keep session state
 * in the SharedPreferences returned by Util_SPTools.GetAppStatement. Outgoing records are built as
 * JSON messages and posted, with this single agent, as CheckCommandTask objects to one background
 * handler thread. The cache method merges a message into the file-cached body under its type, then
 * sends header and body over HTTP when the upload and batch policies in PublicResource allow it,
 * or writes the body back to the cache.
 */
package cmcc.ueprob.agent;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UEProbAgent {
	/**
	 * Created eagerly when the class loads, so the handler thread exists before any entry point
	 * runs; every static entry point works through this one instance.
	 */
	public static final UEProbAgent mstatic_Agent = new UEProbAgent();
	/**
	 * Backed by a single looper, so posted CheckCommandTask objects run one at a time in the order
	 * they were posted.
	 */
	private final Handler m_AgentThreadHandler;
	/**
	 * Context most recently passed to the resume action; the pause action only records time when
	 * it receives this same object.
	 */
	private Context m_Context;

	private UEProbAgent() {
		// The thread must be started before getLooper, which waits until the thread's looper is
		// ready.
		HandlerThread agentThread = new HandlerThread("TRACE-Agent");
		agentThread.start();
		Utilities.Log_Info("UEProbAgent constructor: AgentThreadHandler started and looper acquired");
		this.m_AgentThreadHandler = new Handler(
				agentThread.getLooper());
	}

	// Reads the app's AndroidRuntime error log; returns it only if it mentions an exception and this package.
	private static String ActionOnError_ReadAndroidAppErrorLog(
			Context context) {
		String errorLog;
		int length;
		boolean hasException;
		boolean hasPackage;
		try {
			String packageName = context.getPackageName();
			// logcat arguments: -d dumps the buffer and exits, -v raw prints only the message
			// text, and -s with AndroidRuntime:E keeps only error lines from that tag.
			ArrayList<String> commandLine = new ArrayList<String>();
			commandLine.add("logcat");
			commandLine.add("-d");
			commandLine.add("-v");
			commandLine.add("raw");
			commandLine.add("-s");
			commandLine.add("AndroidRuntime:E");
			commandLine.add("-p");
			commandLine.add(packageName);
			Process process = Runtime.getRuntime().exec(
					commandLine.toArray(new String[commandLine.size()]));
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
							process.getInputStream()), 1024);
			errorLog = "";
			hasPackage = false;
			hasException = false;
			for (String line = reader.readLine(); line != null; line = reader
					.readLine()) {
				// Lines containing this phrase are left out of the returned text but still count
				// toward the two flags below.
				if (line.indexOf("thread attach failed") < 0) {
					errorLog = new StringBuilder(String.valueOf(errorLog))
							.append(line).append('\n').toString();
				}
				// Both flags are sticky: one matching line anywhere in the dump is enough, for
				// example one exception line plus one stack frame that names the package.
				if (!hasException && (line.toLowerCase().indexOf("exception") >= 0))
					hasException = true;
				if (!hasPackage && (line.indexOf(packageName) >= 0))
					hasPackage = true;
			}
			length = errorLog.length();
		} catch (Exception readException) {
			Utilities.Log_Error("Failed to catch error log");
			return "";
		}
		// All three conditions must hold; a non-empty dump with no exception line, or with no line
		// naming the package, is discarded.
		if ((length <= 0) || !hasException || !hasPackage)
			errorLog = "";
		// Clearing the log buffer after each read keeps the next dump from reporting the same
		// crash again; this runs even when the dump was discarded.
		try {
			Runtime.getRuntime().exec("logcat -c");
		} catch (Exception clearException) {
			Utilities.Log_Error("Failed to clear log");
		}
		return errorLog;
	}

	private String ActionOnNewSessionStart(Context context, String appKey, SharedPreferences preferences) 
	{
		// The terminate record must be posted before the keys below are overwritten, because it
		// reads the old session id, duration and activity list from these same preferences.
		PostTerminateMessage2UEProbAgentThread(context,preferences);
		Long startMillis = Long.valueOf(System.currentTimeMillis());
		String sessionId = Utilities.GenerateSessionID(appKey,context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(JSONUtilities.tkn_appkey.getToken(),appKey);
		editor.putString(JSONUtilities.tkn_session_id.getToken(),sessionId);
		editor.putLong(JSONUtilities.tkn_start_millis.getToken(),startMillis.longValue());
		// An end time of -1 marks the session as open; duration and activities restart at zero and
		// empty for the new session.
		editor.putLong(JSONUtilities.tkn_end_millis.getToken(),-1L);
		editor.putLong(JSONUtilities.tkn_duration.getToken(),0L);
		editor.putString(JSONUtilities.tkn_activities.getToken(),"");
		// commit writes synchronously, so the launch message built next reads the new session id.
		editor.commit();
		PostLaunchJSON2UEProbAngetThread(context,preferences);
		return sessionId;
	}
	
	private String ActionOnOldSessionStart(Context context, SharedPreferences preferences) {
		// Keeps the stored session id, duration and activities, and only reopens the timing
		// window, so the next pause adds its span to the existing duration.
		Long startMillis = Long.valueOf(System.currentTimeMillis());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(JSONUtilities.tkn_start_millis.getToken(),startMillis.longValue());
		editor.putLong(JSONUtilities.tkn_end_millis.getToken(),-1L);
		editor.commit();
		return preferences.getString(JSONUtilities.tkn_session_id.getToken(), null);
	}

	private static boolean CheckPolicyPermision(String type,Context context) 
	{
		Utilities.Log_Info("CheckPolicyPermision start");
		String packageName = context.getPackageName();
		PackageManager packageManager = context.getPackageManager();
		// The connectivity check only runs when the app holds ACCESS_NETWORK_STATE; without that
		// permission this step never refuses and the policies below decide.
		int permission = packageManager.checkPermission("android.permission.ACCESS_NETWORK_STATE",packageName);
		if (permission == PackageManager.PERMISSION_GRANTED && !Utilities.CheckIfNetworkConnected(context)) 
		{
			Utilities.Log_Info("CheckPolicyPermision false 0");
			return false;
		}
		Utilities.Log_Info("CheckPolicyPermision at PublicResource.flag_upload_policy: "+ PublicResource.flag_upload_policy);
		Utilities.Log_Info("CheckPolicyPermision at PublicResource.flag_batch_policy: "+ PublicResource.flag_batch_policy);
		boolean allowed;
		// Upload policy 20 passes only the flush type. Policy 21 passes a launch only while
		// today's GetUpdateStatus entry, keyed by GetDateFormatStr, is not "true". Policy 22
		// passes only when the first network-type value is "Wi-Fi". Policy 29 passes everything,
		// and any other value refuses.
		if (PublicResource.flag_upload_policy == 20) 
		{
			Utilities.Log_Info("CheckPolicyPermision for ReportPolicy.ONLY_FLUSH");
			allowed = type.equalsIgnoreCase(JSONUtilities.tkn_flush.getToken());
			Utilities.Log_Info("CheckPolicyPermision for ReportPolicy.ONLY_FLUSH: "+ allowed);
		} 
		else if (PublicResource.flag_upload_policy == 21) 
		{
			Utilities.Log_Info("CheckPolicyPermision for ReportPolicy.ONLY_DAILY");
			allowed = !Util_SPTools.GetUpdateStatus(context).getString(Utilities.GetDateFormatStr(),"false").equals("true")
					&& type.equals(JSONUtilities.tkn_launch.getToken());
			Utilities.Log_Info("CheckPolicyPermision for ReportPolicy.ONLY_DAILY: "+ allowed);
		} 
		else if (PublicResource.flag_upload_policy == 22) 
		{
			Utilities.Log_Info("CheckPolicyPermision for ReportPolicy.ONLY_WIFI");
			allowed = Utilities.GetNetworkTypeInfo(context)[0].equals("Wi-Fi");
			Utilities.Log_Info("CheckPolicyPermision for ReportPolicy.ONLY_WIFI: "+ allowed);
		}
		else if (PublicResource.flag_upload_policy == 29) 
		{
			Utilities.Log_Info("CheckPolicyPermision for ReportPolicy.ANYTIME: true");
			allowed = true;
		}
		else
		{
			allowed = false;
		}
		if (!allowed)
		{
			Utilities.Log_Info("CheckPolicyPermision false 3");
			return false;
		}
		// Errors are always sent; other types depend on the batch policy
		if (type != JSONUtilities.tkn_error.getToken()) 
		{
			if ((PublicResource.flag_batch_policy == 11)
					&& (type == JSONUtilities.tkn_launch
							.getToken())) 
			{
				return true;
			}
			if ((PublicResource.flag_batch_policy == 12)
					&& (type == JSONUtilities.tkn_terminate
							.getToken())) {
				return true;
			}
			// Batch policy 10 lets every non-error type through.
			if (PublicResource.flag_batch_policy == 10) 
			{
				return true;
			}
			// A refusal here keeps the data, because the caller then writes the body back to the
			// cache.
			Utilities.Log_Info("CheckPolicyPermision false 2");
			return false;
		}
		return true;
	}

	private boolean IfTimeOutForNewSession(SharedPreferences preferences) 
	{
		// A missing or -1 end time makes elapsed equal to the current time plus one, so a new
		// session starts unless the timer exceeds that. Example: end 100000, now 160000 and timer
		// 30000 gives 60000 > 30000, which is also a new session.
		long defaultMillis = -1L;
		long endMillis = preferences.getLong(JSONUtilities.tkn_end_millis.getToken(),defaultMillis);
		long elapsed = System.currentTimeMillis() - endMillis;
		long timeout = PublicResource.new_session_timer;
		return (elapsed > timeout);
	}

	/**
	 * Returns false only for a null config or a service_api value of length zero. A missing or
	 * unreadable service_api falls through, keeping any earlier value or becoming empty, and
	 * loading continues.
	 */
	public static boolean InitialConfig(JSONObject config) {
		if (config == null) {
			return false;
		}
		try {
			PublicResource.webservice_log_api = config.getString("service_api");
			if (PublicResource.webservice_log_api == null
					|| PublicResource.webservice_log_api.length() < 1) {
				return false;
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		} finally {
			if (PublicResource.webservice_log_api == null) {
				PublicResource.webservice_log_api = "";
			}
		}
		try {
			// A missing or unreadable session_timer keeps the previous value; the finally block
			// then clamps it to at least 3000 ms, so 1500 becomes 3000.
			PublicResource.new_session_timer = config.getLong("session_timer");
		} catch (JSONException e) {
		} catch (Exception e) {
		} finally {
			if (PublicResource.new_session_timer < 3000L) {
				PublicResource.new_session_timer = 3000L;
			}
		}
		try {
			// Proxy and location settings fall back to no address, port 0 and location off when
			// their keys are absent.
			PublicResource.wifi_proxy_addr = config.getString("proxy_addr");
		} catch (JSONException e) {
			PublicResource.wifi_proxy_addr = null;
		} catch (Exception e) {
			PublicResource.wifi_proxy_addr = null;
		}
		try {
			PublicResource.wifi_proxy_port = config.getInt("proxy_port");
		} catch (JSONException e) {
			PublicResource.wifi_proxy_port = 0;
		} catch (Exception e) {
			PublicResource.wifi_proxy_port = 0;
		}
		try {
			PublicResource.flag_user_location_open = config.getBoolean("flag_get_location");
		} catch (JSONException e) {
			PublicResource.flag_user_location_open = false;
		} catch (Exception e) {
			PublicResource.flag_user_location_open = false;
		}
		try {
			// Missing policies default to batch 12 and upload 22.
			PublicResource.flag_batch_policy = config.getInt("batch_policy");
		} catch (JSONException e) {
			PublicResource.flag_batch_policy = 12;
		} catch (Exception e) {
			PublicResource.flag_batch_policy = 12;
		}
		try {
			PublicResource.flag_upload_policy = config.getInt("upload_policy");
		} catch (JSONException e) {
			PublicResource.flag_upload_policy = 22;
		} catch (Exception e) {
			PublicResource.flag_upload_policy = 22;
		}
		return true;
	}

	private void PostErrorMessage2UEProbAgentThread(Context context,String errorLog) 
	{
		// The raw log text travels in the context field; a JSONException from put drops the record
		// without posting it.
		String time = Utilities.GetTimeString(Calendar.getInstance().getTime());
		JSONObject message = new JSONObject();
		try 
		{
			message.put(JSONUtilities.tkn_type.getToken(),JSONUtilities.tkn_error.getToken());
			message.put(JSONUtilities.tkn_context.getToken(),errorLog);
			message.put(JSONUtilities.tkn_time.getToken(),time);
			this.m_AgentThreadHandler.post(new CheckCommandTask(this,context, message));
			return;
		} catch (JSONException e) {
		}
	}

	private void PostEventMessage2UEProbAgentThread(Context context,
			SharedPreferences preferences, String eventId,
			String attribute, String label, int acc)
	{
		 // An empty session id is used when none is stored, so events are still queued before the
		 // first resume.
		 String sessionId = preferences.getString(JSONUtilities.tkn_session_id.getToken(), "");
		 String time = Utilities.GetTimeString(Calendar.getInstance().getTime());
		 JSONObject message = new JSONObject();
		 try
		 {
			 message.put(JSONUtilities.tkn_type.getToken(),JSONUtilities.tkn_event.getToken());
			 message.put(JSONUtilities.tkn_session_id.getToken(), sessionId);
			 message.put(JSONUtilities.tkn_time.getToken(), time);
			 message.put(JSONUtilities.tkn_event_id.getToken(), eventId);
		     message.put(JSONUtilities.tkn_attribute.getToken(), attribute);
		     message.put(JSONUtilities.tkn_label.getToken(), label);
		     message.put(JSONUtilities.tkn_acc.getToken(), acc);
		     this.m_AgentThreadHandler.post(new CheckCommandTask(this, context,message));
		     return;
		 }
		 catch (JSONException e)
		 {
		 }
	  }

	/**
	 * A flush message carries only its type and no session data.
	 */
	private void PostFlushJSON2UEProbAngetThread(Context context) {
		JSONObject message = new JSONObject();
		try {
			message.put(JSONUtilities.tkn_type.getToken(),
					JSONUtilities.tkn_flush.getToken());
			this.m_AgentThreadHandler.post(new CheckCommandTask(this, context,
					message));
			return;
		} catch (JSONException e) {
		}
	}

	private void PostLaunchJSON2UEProbAngetThread(Context context,
			SharedPreferences preferences) {
		String sessionId = preferences.getString(
				JSONUtilities.tkn_session_id.getToken(), null);
		// Without a stored session id, no launch record is posted.
		if (sessionId == null) {
			Utilities.Log_Error("Missing session_id, ignore message");
		} else {
			String time = Utilities.GetTimeString(Calendar.getInstance()
					.getTime());
			JSONObject message = new JSONObject();
			try {
				message.put(JSONUtilities.tkn_type.getToken(),
						JSONUtilities.tkn_launch.getToken());
				message.put(JSONUtilities.tkn_session_id.getToken(), sessionId);
				message.put(JSONUtilities.tkn_time.getToken(), time);
				this.m_AgentThreadHandler.post(new CheckCommandTask(this,
						context, message));
				return;
			} catch (JSONException e) {
			}
		}
	}

	private void PostTerminateMessage2UEProbAgentThread(Context context,
			SharedPreferences preferences) {
		JSONArray activityArray = null;
		String sessionId = preferences.getString(
				JSONUtilities.tkn_session_id.getToken(), null);
		if (sessionId == null) {
			Utilities.Log_Error("Missing session_id, ignore message");
		} else {
			// A missing or non-positive duration is reported as 0, and the value is sent as a
			// string.
			Long duration = Long.valueOf(preferences.getLong(
					JSONUtilities.tkn_duration.getToken(), -1L));
			if (duration.longValue() <= 0L)
				duration = Long.valueOf(0L);
			String time = Utilities.GetTimeString(Calendar.getInstance()
					.getTime());
			JSONObject message = new JSONObject();
			try {
				message.put(JSONUtilities.tkn_type.getToken(),
						JSONUtilities.tkn_terminate.getToken());
				message.put(JSONUtilities.tkn_session_id.getToken(), sessionId);
				message.put(JSONUtilities.tkn_time.getToken(), time);
				message.put(JSONUtilities.tkn_duration.getToken(),
						String.valueOf(duration));
				// The stored activity text is split on ';' and each piece is parsed as a JSON
				// array; a piece that fails to parse throws, and the whole terminate record is
				// then dropped.
				if (PublicResource.flag_activity_duration_track) {
					String activities = preferences.getString(
							JSONUtilities.tkn_activities.getToken(), "");
					if (!"".equals(activities)) {
						int i = 0;
						String[] records = activities.split(";");
						activityArray = new JSONArray();
						while (i < records.length) {
							String record = records[i];
							activityArray.put(new JSONArray(record));
							i++;
						}
						message
								.put(JSONUtilities.tkn_activities.getToken(),
										activityArray);
					}
				}
				this.m_AgentThreadHandler.post(new CheckCommandTask(this,
						context, message));
				return;
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Synchronized on the agent like the session actions, although it only posts the flush
	 * message.
	 */
	private synchronized void UIMainThread_OnFlush(Context context) {
		PostFlushJSON2UEProbAngetThread(context);
	}

	public static void flush(Context context) {
		try {
			// A null context is only logged; the call still proceeds, and any resulting exception
			// is caught below.
			if (context == null)
				Utilities.Log_Error("unexpected null context");
			mstatic_Agent.UIMainThread_OnFlush(context);
			String appKey = Utilities.GetAppKey(context);
			Utilities.Log_Info("UEProbAgent: flush: app_key: " + appKey
					+ " TriggerThread started. ");
			return;
		} catch (Exception e) {
			Utilities.Log_Error("Exception occurred in UEProb.flush(). ");
		}
	}

	public static void onError(Context context) {
		try {
			String appKey = Utilities.GetAppKey(context);
			if ((appKey == null) || (appKey.length() == 0)) {
				Utilities.Log_Error("unexpected empty appkey. ");
				return;
			} else {
				if (context == null) {
					Utilities.Log_Error("unexpected null context. ");
					return;
				}
				// The log is not read here; this only starts the thread with code 2.
				new TriggerThread(context, appKey, 2).start();
				Utilities.Log_Info("UEProbAgent: onError: app_key: " + appKey
						+ " TriggerThread started. ");
			}
		} catch (Exception e) {
			Utilities.Log_Error("Exception occurred in UEProb.onError(). ");
		}
		Log.i("dana", "onError");
	}

	public static void onEvent(Context context, String eventId) {
		// The short forms default attribute and label to null and acc to 1; the full form turns
		// null or empty text into empty strings.
		onEvent(context, eventId, null, null, 1);
	}

	public static void onEvent(Context context,
			String eventId, String label, int acc) {
		onEvent(context, eventId, null, label, acc);
	}

	public static void onEvent(Context context,
			String eventId, String attribute, String label) {
		onEvent(context, eventId, attribute, label,  1);
	}

	public static void onEvent(Context context, String eventId,
			String attribute, String label,int acc) {
		try {
			String appKey = Utilities.GetAppKey(context);
			if ((appKey == null) || (appKey.length() == 0)) {
				Utilities.Log_Error("unexpected empty appkey");
				return;
			}
			if (context == null) {
				Utilities.Log_Error("unexpected null context");
				return;
			}
			// A missing event id stops here, while a missing attribute or label only becomes an
			// empty string.
			if ((eventId == null) || (eventId.length() == 0)) {
				Utilities.Log_Error("event id is null or empty");
				return;
			}
			if ((attribute == null) || (attribute.length() == 0)) {
				Utilities.Log_Info("event attribute is null or empty");
				attribute = "";
			}
			if ((label == null) || (label.length() == 0)) {
				Utilities.Log_Info("event label is null or empty");
				label = "";
			}
			// acc must be positive; zero or a negative value drops the event.
			if (acc <= 0) {
				Utilities.Log_Error("Illegal value of event acc");
			} else {
				// The event id is cut to 64 characters, and the label and attribute to 128, before
				// the thread starts with code 3.
				String restrictedEventId = JSONUtilities
						.GetRestrictLengthString(
								JSONUtilities.GetSecureStringEmpty(eventId),
								64);
				String restrictedLabel = JSONUtilities.GetRestrictLengthString(
						JSONUtilities.GetSecureStringEmpty(label), 128);
				String restrictedAttribute = JSONUtilities.GetRestrictLengthString(
						JSONUtilities.GetSecureStringEmpty(attribute), 128);
				new TriggerThread(context, appKey, restrictedEventId,
						restrictedAttribute, restrictedLabel, acc, 3)
						.start();
				Utilities.Log_Info("UEProbAgent: onEvent: app_key: " + appKey
						+ " event_id: " + eventId + "event_label"
						+ label + " TriggerThread started. ");
			}
		} catch (Exception e) {
			Utilities.Log_Error("Exception occurred in UEProb.onEvent(). ");
		}
	}

	public static void onPause(Context context) {
		try {
			if (context == null) {
				Utilities.Log_Error("unexpected null context");
			} else {
				// Code 0 starts the pause action; this path does not check the app key.
				new TriggerThread(context, 0).start();
				String appKey = Utilities.GetAppKey(context);
				Utilities.Log_Info("UEProbAgent: onPause: app_key: " + appKey
						+ " TriggerThread started. ");
			}
			return;
		} catch (Exception e) {
			Utilities.Log_Error("Exception occurred in UEProb.onRause(). ");
		}
	}

	public static void onResume(Context context) {
		String appKey = Utilities.GetAppKey(context);
		Utilities.Log_Info("UEProbAgent: OnResume: app_key: " + appKey);
		onResume(context, appKey, "reserved");
	}

	public static void onResume(Context context, String appKey, String reserved) {
		try 
		{
			if (context == null) 
			{
		    	Utilities.Log_Error("unexpected null context. ");
		    } 
			else 
			{
				if ((appKey == null) || (appKey.length() == 0)) 
				{
			    	Utilities.Log_Error("unexpected empty appkey");
			    } 
				else 
				{
				    // The app key and the reserved value are each cut to 256 characters before the
				    // thread starts with code 1.
				    String restrictedAppKey = JSONUtilities.GetRestrictLengthString(JSONUtilities.GetSecureStringEmpty(appKey), 256);
				    String restrictedReserved = JSONUtilities.GetRestrictLengthString(JSONUtilities.GetSecureStringEmpty(reserved),256);
				    new TriggerThread(context, restrictedAppKey, restrictedReserved,1).start();
				    Utilities.Log_Info("UEProbAgent: OnResume: app_key: "+ appKey + " TriggerThread started. ");
				}
			}
		} 
		catch (Exception e) 
		{
			Utilities.Log_Error("Exception occurred in UEProb.onResume(). ");
		}
	}
	public static void onUserID(Context context, String userId) 
	{
		Utilities.Log_Info("UEProbAgent: OnUserID: app_key: "+ Utilities.GetAppKey(context)+ "user id:"+userId+"saved in sp");
		Util_SPTools.SetUserID(context,userId);
	}

    public synchronized void TriggerThread_OnErrorAction(Context context,String appKey) 
    {
    	String errorLog = ActionOnError_ReadAndroidAppErrorLog(context);
        // Empty results and logs longer than 10240 characters are not posted.
        if ((errorLog != "") && (errorLog.length() <= 10240))
          PostErrorMessage2UEProbAgentThread(context, errorLog);
      }

	public synchronized void TriggerThread_OnEventAction(Context context,
			String appKey, String eventId, String attribute,
			String label, int acc)
	{
		// A null preferences object leaves the event unrecorded.
		SharedPreferences preferences = Util_SPTools.GetAppStatement(context);
		if (preferences != null)
		{
			PostEventMessage2UEProbAgentThread( context, preferences,
					eventId, attribute, label, acc);
		}
	}
	public synchronized void TriggerThread_OnPauseAction(Context context)
	{
		// Only a pause carrying the same Context object that the last resume stored is timed; an
		// unmatched pause changes no state.
		if (this.m_Context != context) 
		{
			Utilities.Log_Error("context changed, onPause() called without context from corresponding onResume()");
	    } 
		else 
		{
			this.m_Context = context;
			SharedPreferences preferences = Util_SPTools.GetAppStatement(context);
			if (preferences != null)
			{
				long startMillis = preferences.getLong(JSONUtilities.tkn_start_millis.getToken(), -1L);
				// A start time of -1 means no resume is open, for example on a second pause in a
				// row, so nothing is added.
				if (startMillis == -1L) 
				{
					Utilities.Log_Error("onEndSession called before onStartSession");
				} 
				else 
				{
					long endMillis = System.currentTimeMillis();
					// Example: start 1000 and now 4500 give elapsed 3500; with a stored duration
					// of 2000, the new duration is 5500.
					long elapsed = endMillis - startMillis;
					Long duration = Long.valueOf(preferences.getLong(JSONUtilities.tkn_duration.getToken(),0L));
					SharedPreferences.Editor editor = preferences.edit();
					if (PublicResource.flag_activity_duration_track) 
					{
						String activities = preferences.getString(JSONUtilities.tkn_activities.getToken(),"");
						// Each record names the concrete class of the context, and records are
						// joined with ';', for example "[A,3500];[B,1200]", which is the form the
						// terminate message splits.
						String activityName = context.getClass().getName();
						if (!"".equals(activities))
						{
							activities = new StringBuilder(String.valueOf(activities)).append(";").toString();
						}
						String updatedActivities = new StringBuilder(String.valueOf(activities))
						.append("[").append(activityName)
						.append(",").append(elapsed)
						.append("]").toString();
						editor.remove(JSONUtilities.tkn_activities.getToken());
						editor.putString(JSONUtilities.tkn_activities.getToken(),updatedActivities);
					}
					// Resetting start to -1 and storing the end time is what the timeout check and
					// the next pause rely on.
					editor.putLong(JSONUtilities.tkn_start_millis.getToken(),-1L);
					editor.putLong(JSONUtilities.tkn_end_millis.getToken(),endMillis);
					editor.putLong(JSONUtilities.tkn_duration.getToken(), elapsed +duration.longValue());
					editor.commit();
				}
			}
		}
	}

	public synchronized void TriggerThread_OnResumeAction(Context context,String appKey, String reserved)
	{
		// Stored before anything else so that the matching pause can recognise this context.
		this.m_Context = context;
		SharedPreferences preferences = Util_SPTools.GetAppStatement(context);
		if (preferences != null)
		{
			// A gap since the last pause longer than new_session_timer starts a new session; a
			// shorter gap resumes the stored one.
			if (IfTimeOutForNewSession(preferences))
			{
				String newSessionId = ActionOnNewSessionStart(context,appKey, preferences);
				Utilities.Log_Info("Start new session: " + newSessionId);
			} 
			else 
			{
				String currentSessionId = ActionOnOldSessionStart(context, preferences);
				Utilities.Log_Info("Extend current session: " + currentSessionId);
			}
		}
	}
	public void UEProbAgentThread_CheckCommandAndWriteFileCache(Context context, JSONObject message) 
	{
		Utilities.Log_Info("UEProbAgentThread_CheckCommandAndWriteFileCache start");
		
		// The body holds every cached message grouped by type, while the header is rebuilt on each
		// call.
		JSONObject root = new JSONObject();
		JSONObject header = null;
		JSONObject body = null;
		JSONArray arr = null;
		
		header = Util_JsonTools.CreateHeaderJson(context);
		body = Util_JsonTools.CreateBodyJsonFormFileCache(context);
		// Without a header, the incoming message is dropped and the cache is left untouched.
		if(header == null)
		{
			Utilities.Log_Error("Fail to construct message header");
		}
		else
		{
			String type;
			try
			{
				type = message.getString(JSONUtilities.tkn_type.getToken());
				if (type == null) 
				{
					throw new JSONException("Null Json Interface Type");
				}
				else
				{
					if (type != JSONUtilities.tkn_flush.getToken())
					{
						// The type key is removed from the message and becomes the key of the
						// array it is appended to, so the message lands in body[type] after
						// earlier messages of that type.
						message.remove(JSONUtilities.tkn_type.getToken());
						if(body != null)
						{
						if(body.isNull(type) == true)
						{
							arr = new JSONArray();
							arr.put(message);
							body.put(type, arr);
						}
						else
						{
							arr = body.getJSONArray(type);
							arr.put(message);
						}
						}
						else
						{
							body = new JSONObject();
							arr = new JSONArray();
							arr.put(message);
							body.put(type, arr);
						}
					}
					// A body longer than 524288 serialized characters is refused rather than grown
					// further.
					if(body == null)
					{
						Utilities.Log_Error("No cache message to cache");
						throw new JSONException("Null Json Body");
					}
					else if(body.toString().length() > 524288)
					{
						Utilities.Log_Error("Local cache is out of size");
						throw new JSONException("Local cache out of size");
					}
					else
					{
						root.put(JSONUtilities.tkn_header.getToken(), header);
						root.put(JSONUtilities.tkn_body.getToken(), body);
					}
				}
			}
			catch(JSONException e)
			{
				// Any JSON failure, including a null body or the size limit, deletes the cached
				// header and file, discarding the pending batch together with this message.
				Utilities.Log_Error("Fail to update cached json.");
				Util_SPTools.DelHeaderFileSP(context);
				Util_FileCache.DelCacheFile(context);
				return;
			}
		
			// The type decides the policy; a refusal keeps everything cached for a later call.
			if (CheckPolicyPermision(type,context))
			{
				Utilities.Log_Info("CheckPolicyPermision success");
				String m_ResReport;
				// A null reply counts as a failure; any non-null reply counts as delivered.
				m_ResReport = Util_Http.SendAndRcvHTTP(context, root,PublicResource.webservice_log_api);
				if (m_ResReport !=null)
				{
					Utilities.Log_Info("send message succeed, clear cache");
					// Under upload policy 21, a successful send is recorded with SetUpdateStatus.
					if (PublicResource.flag_upload_policy == 21)
					{
						Util_SPTools.SetUpdateStatus(context, "true");
					}
					// On success the header and cache file are deleted, so the batch is not sent
					// twice.
					Util_SPTools.DelHeaderFileSP(context);
					Util_FileCache.DelCacheFile(context);
				}
				else
				{
				    Utilities.Log_Info("send message failed, write back to cache");
					// On failure the merged body, including the new message, is written back for
					// the next attempt.
					Util_FileCache.Write2CacheFile(context,body);
				}
			}
			else
			{
		      Utilities.Log_Info("NOT the time to send message, write back to cache");
		      Util_FileCache.Write2CacheFile(context,body);
			}
		}
	}
}
