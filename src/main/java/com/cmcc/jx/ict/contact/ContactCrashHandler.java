/*
 * Installs a process-wide uncaught exception handler that appends a crash report to crash.log
 * under LOG_PATH and ends the process. collectCrashInfo must run first: it stores the Application
 * used for system services and keeps the previous default handler. On a crash the report is built
 * from a timestamp, telephony values, package and Build fields and the stack trace; if saving
 * fails, the previous handler gets the exception. uploadCrashLog later renames the log and posts
 * it through the app's Volley queue, deleting the renamed copy once the reply contains "success".
 */
package com.cmcc.jx.ict.contact;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ContactCrashHandler implements UncaughtExceptionHandler {
	
	// use system default crash handler
	private static UncaughtExceptionHandler defaultHandler;
	/**
	 * Set by collectCrashInfo; every path that reaches a system service or the package manager
	 * needs it to be non-null.
	 */
	private static Application application;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());  
    private static String crashLogPath=ContactContants.LOG_PATH+"crash.log";
	
	// get phone's information
	private String getPhoneInfo(){
		TelephonyManager tm=(TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
		
		String info="";
		// Any getter that returns null appears as the text "null", because string concatenation
		// turns null into that text.
		info+="DeviceID(IMEI) = " + tm.getDeviceId();   
        info+="\nDeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion();   
        info+="\nLine1Number = " + tm.getLine1Number();   
        info+="\nNetworkCountryIso = " + tm.getNetworkCountryIso();   
        info+="\nNetworkOperator = " + tm.getNetworkOperator();   
        info+="\nNetworkOperatorName = " + tm.getNetworkOperatorName();   
        info+="\nNetworkType = " + tm.getNetworkType();   
        info+="\nPhoneType = " + tm.getPhoneType();   
        info+="\nSimCountryIso = " + tm.getSimCountryIso();   
        info+="\nSimOperator = " + tm.getSimOperator();   
        info+="\nSimOperatorName = " + tm.getSimOperatorName();   
        info+="\nSimSerialNumber = " + tm.getSimSerialNumber();   
        info+="\nSimState = " + tm.getSimState();   
        info+="\nSubscriberId(IMSI) = " + tm.getSubscriberId();   
        info+="\nVoiceMailNumber = " + tm.getVoiceMailNumber(); 
		
        return "--------------------------Phone information--------------------------\r\n"+info+"\r\n";
	}
	
	// write into log file
	@SuppressLint("SdCardPath")
	private boolean writeLog(String info){
	    FileWriter fw = null;
		try {
	    	File crashLog = new File(crashLogPath);
	    	File crashDir = new File(ContactContants.LOG_PATH);
	    	// The folder is created first because createNewFile throws an IOException when the
	    	// parent folder is missing.
	    	if(!crashDir.exists()){
	    		crashDir.mkdirs();
	    	}
	    	
	    	if(!crashLog.exists()){
	    		crashLog.createNewFile();
	    	}
	    	// Append mode adds each crash as a new block after the earlier ones until
	    	// uploadCrashLog renames the file.
	    	fw = new FileWriter(crashLogPath, true);
			fw.write(info);
	    } catch (IOException e) {  
	        // Returning false here makes uncaughtException pass the exception to the previous
	        // default handler; the finally block still closes the writer.
	        return false;  
	    }finally {  
	    	try {  
	            if (fw != null) {  
	                fw.close();  
	            }  
	        } catch (IOException e) {  
	        	// close failures are ignored
	        }  
	    }
		return true;  
	}
	
	// save crash information
	private boolean saveCrashInfo(Throwable ex){
		// get simply time 
		String time=dateFormat.format(new Date());
		StringBuffer sb = new StringBuffer();
		sb.append("--------------------------Time:"+time+"--------------------------\r\n");
		sb.append(getPhoneInfo());
		sb.append(getPackageInfo());
		sb.append("--------------------------Exception statck trace:--------------------------\r\n");
		try {
			// Writing the trace through a PrintWriter over a StringWriter captures it as a String,
			// including any causes, so it can be appended to the report.
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			ex.printStackTrace(printWriter);   
			sb.append(writer.toString());
			sb.append("\r\n\r\n\r\n");
			printWriter.close();   
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// The report goes to standard output before the file write, so it is printed whether or
		// not the write succeeds.
		System.out.println(sb.toString());
		return writeLog(sb.toString());
	}
	
	private String getPackageInfo(){
		StringBuilder sb=new StringBuilder("--------------------------Package information--------------------------\r\n");
		Map<String, String> infoMap=new HashMap<String,String>();
		PackageInfo pi;
		try {
			pi = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				infoMap.put("versionName", versionName);
				infoMap.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reads every static field of android.os.Build by reflection; for static fields the
		// argument passed to get is ignored. The map is a HashMap, so the key=value lines come out
		// in no fixed order.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				infoMap.put(field.getName(), field.get("").toString());
			} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
			}
		}
		Set<Map.Entry<String, String>> entries = infoMap.entrySet();
		for (Map.Entry<String, String> entry : entries) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key+"="+value+"\r\n");
		}
		return sb.toString();
	}
	
	// delete the file if it is a regular file
	static void deleteFile(File file) {
		if (file.isFile()) {
			file.delete();
		}
	}
	
	// collect the crash information 
	public static void collectCrashInfo(Application app){
		// Keeps the handler that was installed before this one, so that a failed save can fall
		// back to it.
		application=app;
		defaultHandler=Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new ContactCrashHandler());
	}

	// upload crash log
	public static void uploadCrashLog(){
		File file=new File(crashLogPath);
		if(file.exists()){
			// The new name is "crash_" plus ContactConfig.User.getMobile() plus a minute stamp.
			// Renaming first means a later crash starts a fresh crash.log while this copy uploads;
			// ContactConfig must already be initialised.
			String newPath=ContactContants.LOG_PATH+"crash_"+ContactConfig.User.getMobile()+
					"_"+new SimpleDateFormat("yyyy_MM_dd_HH_mm").format(new Date())+".log";
			file.renameTo(new File(newPath));
			HashMap<String, String> data = new HashMap<>();
			data.put("", newPath);
			MultipartRequest log = new MultipartRequest(Request.Method.POST, data,
					null,null, ContactContants.CONTACT_LOG_URL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
							// A reply without "success" leaves the renamed file in place and calls
							// uploadCrashLog again, which only looks at crash.log.
							if (!s.contains("success")) {
								ContactCrashHandler.uploadCrashLog();
							} else {
								// deleteFile removes the path only when it is a regular file.
								deleteFile(new File(newPath));
							}
						}
					}, new ErrorLogListener());
			// The request runs asynchronously on the app's shared Volley queue, so this method
			// returns before the upload ends and the listeners run later.
			ContactApplication.getRequestQueue().add(log);
		}
	}

	// if you want custom your exception process
	// you can override this method
	public boolean handleException(Throwable ex) {
		// A null throwable counts as not handled, so uncaughtException passes it to the previous
		// handler.
		if (ex == null) {
			return false;
		}
		return saveCrashInfo(ex);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		
		if(handleException(ex)){
			// clean notifications
			((NotificationManager)application.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			Process.killProcess(Process.myPid());
			System.exit(1);
		}else{
			// With no previous handler, nothing more is done for this exception.
			if(defaultHandler!=null){
				defaultHandler.uncaughtException(thread, ex);
			}
		}
	}

}
