/*
 * Static helpers that read device, network and app facts and format or log them. Network answers
 * come from ConnectivityManager, device ids from WifiManager and TelephonyManager, and manifest
 * meta-data from PackageManager. GenerateSessionID chains GetTimeString, GetWifiMACAddress and
 * CheckPermision to build an id. The four Log_ methods share one gate: each compares
 * PublicResource.LOG_LEVEL with the level constants, so a lower level lets more output through.
 */
package cmcc.ueprob.agent;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utilities {
	
	/**
	 * Levels rise from debug (101) to release (103), and the Log_ methods compare
	 * PublicResource.LOG_LEVEL against them.
	 */
	public static final int LOG_LEVEL_DEBUG 	= 101;			//debug 等级
	public static final int LOG_LEVEL_TEST 		= 102;			//test等级
	public static final int LOG_LEVEL_RELEASE 	= 103;			//release 等级
	
	/**
	 * 判断网络是否可用
	 * @param context
	 * @return
	 */
	
	public static boolean CheckIfNetworkConnected(Context context) {
		// Mobile is tested before Wi-Fi, and either in CONNECTED state is enough. A missing
		// ConnectivityManager gives false, and so does a network that is only connecting or
		// suspended.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
		   return false;
		    
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
		   return true;
		   
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)
		   return true;
		   
		return false;
	}
	
	/**
	 * 检查权限是否被允许
	 * @param context
	 * @param permission
	 * @return
	 */
	
	public static boolean CheckPermision(Context context, String permission){		
		// The check is against this app's own package name, so it tells only whether this app
		// holds the permission.
		boolean permit = (context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);		
		return permit;
	}
	
	/**
	 * 生成会话的唯一识别码，由时间、设备标识（MAC或IMSI）和appKey组成
	 * @param appKey
	 * @param context
	 * @return
	 */
	
	public static String GenerateSessionID(String appKey, Context context){
		
		// The result is a 17-digit timestamp, "_", the upper-cased device id, "_", and the
		// upper-cased app key. A MAC id adds 17 characters.
		String sessionID = "";
		//1.get time
		String date = Utilities.GetTimeString(Calendar.getInstance().getTime());
		//2.get device id (MAC or IMSI)
		String disk_serial = GetWifiMACAddress(context);		
		// A null MAC (the Wi-Fi lookup failed or gave none) falls back to the IMSI, and only if
		// that is also null to a random id.
		if(disk_serial == null){
			try{
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);	
				if (tm != null) {
				  // Without READ_PHONE_STATE the IMSI is never read, so the id stays null for the
				  // random fallback below.
				  if(Utilities.CheckPermision(context, android.Manifest.permission.READ_PHONE_STATE))
					disk_serial = tm.getSubscriberId();
				}
			}		
			catch (Exception ex) {
				Utilities.Log_Exception("Can NOT get imsi for session id", ex);
			}
			// This random id is used when the telephony lookup throws or gives no IMSI (no
			// permission, no SIM). The double can print up to five integer digits plus a long
			// fraction, so "RID" plus it is cut to 16 characters.
			if (disk_serial == null) {
				disk_serial = "RID" + String.valueOf(Math.random() * 100000.0 + Math.random());
			
				// For example, a draw of 52341.7812345678 gives "RID52341.7812345678", which is
				// cut to "RID52341.7812345".
				if (disk_serial.length() > 16)
					disk_serial = disk_serial.substring(0, 16);
			}		
		}
		
		//3.combine 
		sessionID = date + "_" + disk_serial.toUpperCase() + "_" + appKey.toUpperCase();		
		// Capped at 128 characters. The timestamp prefix always survives, and the app key tail is
		// what gets cut first.
		if (sessionID.length() > 128)
			sessionID = sessionID.substring(0, 128);
			
		// With a 17-character MAC the part before the app key is 17 + 1 + 17 + 1 = 36 characters,
		// so an app key is shortened only when it is longer than 92 characters.
		return sessionID;
	}
	
	//从AndroidManifest.xml读取appkey	
	public static String GetAppKey(Context context)
	{
		ApplicationInfo ownInfo = null;
		String appKey = null;
		try{
			// If the application has no meta-data bundle, getString on null throws inside this
			// try. The catch then yields null, the same as for a missing key.
			ownInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ownInfo != null){
			   appKey = ownInfo.metaData.getString("prob_appkey");
			   if (appKey == null){
				  Utilities.Log_Info("Could not read _APPKEY meta-data from AndroidManifest.xml.");
				  appKey = null;
			   }
			}
		}
		catch (Exception ex) {
			Utilities.Log_Exception("Could not read _APPKEY meta-data from AndroidManifest.xml.", ex);
			appKey = null;
		}
			
		// Surrounding whitespace in the manifest value is removed. An absent or unreadable key
		// gives null.
		return appKey == null ? null : appKey.trim();
	}
	
	// 获取CPU信息
	public static String GetCPUInfo(){
		String cpuinfo = null;
		int endIndex = 0;
		
		FileReader fCPUinfo = null;
		try{
			fCPUinfo = new FileReader("/proc/cpuinfo");
			if (fCPUinfo != null){
				try{
					// Only the first line of /proc/cpuinfo is read. A failure to open or read it
					// is logged and leaves the result null.
					BufferedReader reader = new BufferedReader(fCPUinfo, 1024);
					//通过BufferedReader读取文件，根据CPU固定格式读行
					cpuinfo = reader.readLine();
					reader.close();
					fCPUinfo.close();
				}
				catch (IOException ex){
					Utilities.Log_Exception("Could not read from file /proc/cpuinfo", ex);
				}
			}
		}
		catch (FileNotFoundException ex){
			Utilities.Log_Exception("Could not open file /proc/cpuinfo", ex);
		}
		
		//根据 CPU 固定格式输出
		if (cpuinfo != null){
		   // Everything after the first colon is kept, so "Processor : ARMv7 (v7l)" gives "ARMv7
		   // (v7l)" once trimmed. A line with no colon gives -1 here, and substring(0) keeps the
		   // whole line.
		   endIndex = cpuinfo.indexOf(':');
		   cpuinfo = cpuinfo.substring(endIndex + 1);
		}
		
		return cpuinfo == null ? null : cpuinfo.trim();
	}
	
	//格式化日期返回string
	public static String GetDateFormatStr(){
		SimpleDateFormat dateFormat;
		Date dt = Calendar.getInstance().getTime();
		// Formats the date in the default time zone as a four-digit year, month and day joined by
		// hyphens, with no time part.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(dt);
	}
	
	//从AndroidManifest.xml读取配送渠道	
	public static String GetDeliverChannel(Context context){
		ApplicationInfo ownInfo = null;
		String channel = null;
		
		try{
			ownInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Unlike GetAppKey, every failure here (no application info, no meta-data, no key, or
			// an exception) yields "Unknown" rather than null. A value that is found comes back
			// untrimmed.
			if ((ownInfo != null) && (ownInfo.metaData != null)){
			   channel = ownInfo.metaData.getString("prob_app_channel");		
			   if (channel == null){
				   Utilities.Log_Error("Could not read prob_app_channel meta-data from AndroidManifest.xml.");
				   return "Unknown";
			   }	
			}
			else{
				return "Unknown";
			}
		}
		catch (Exception ex){
			Utilities.Log_Exception("Could not read _CHANNEL meta-data from AndroidManifest.xml.", ex);
			return "Unknown";
		}
		
		return channel;
	}
	
	//获取地理位置
	public static Location GetLocation(Context context){	
		// A new UserLocation is built on each call, and its result is passed back unchanged.
		UserLocation userLocation = new UserLocation(context);
		Location location		= userLocation.GetLocation();
		
		return location;
	}
	
	//获取MD5规范的 HASH 代码
	public static String GetMD5Hash(String text){
	     MessageDigest msgDigest = null;
	     String hashValue	= null;

		 try {
			  msgDigest =  MessageDigest.getInstance("MD5");
			  // getBytes() encodes with the platform default charset. A null text throws here,
			  // before any hashing.
			  msgDigest.update(text.getBytes());
			  byte[] digest = msgDigest.digest();
			  
			  StringBuffer  hexString = new StringBuffer("");
			  for (int j=0; j<digest.length; j++) {
				   int b = digest[j];
				   // Java bytes are signed, so -1 becomes 255. Values below 16 get a leading zero,
				   // so 10 prints "0a" and 255 prints "ff", which gives 32 lowercase hex
				   // characters for the 16-byte digest.
				   if (b < 0) b += 256;
				   if (b < 16)
					  hexString.append("0");

				   hexString.append(Integer.toHexString(b));;
			  }
			  hashValue = hexString.toString();
			  
		 }catch (NoSuchAlgorithmException ex){
			ex.printStackTrace();
			hashValue = "";
		 }
		 // An empty string, not null, signals that MD5 was unavailable.
		 return hashValue;
	}
	
	//获取网络的代理地址
	public static String GetNetworkProxyAddr(Context context){
		String host_url = null;
		NetworkInfo net_info = null;    
			
		ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// When there is no active network, the method returns null, meaning no proxy.
		net_info = mConnectivity.getActiveNetworkInfo();  
		if (net_info == null){
			return null;
		}
		//非Wi-Fi网络按APN名称选择代理
		if (net_info.getType() != ConnectivityManager.TYPE_WIFI){
			// APN names are matched exactly and case-sensitively. cmwap and 3gwap share one proxy
			// host and ctwap has another. Every other name, known or not, gives null.
			String netTypeStr = net_info.getExtraInfo();
			Log_Info("net type:" + netTypeStr);
			// getExtraInfo() is null when the network names no APN: no proxy then
			if (netTypeStr == null){
				host_url = null;
			}else if (netTypeStr.equals("cmnet")){
				host_url = null;
			}else if (netTypeStr.equals("cmwap")){				
				host_url = "10.0.0.172";
			}else if (netTypeStr.equals("3gwap")){
				host_url = "10.0.0.172";
			}else if (netTypeStr.equals("3gnet")){
				host_url = null;
			}else if (netTypeStr.equals("uninet")){
				host_url = null;
			}else if (netTypeStr.equals("uniwap")){
				host_url = null;
			}else if (netTypeStr.equals("ctwap")){
				host_url = "10.0.0.200";
			}
		}else{
			// On Wi-Fi the result is null whatever the SSID is.
			WifiManager tWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo tWifiInfo = tWifiManager.getConnectionInfo();
			String ssid = tWifiInfo.getSSID();
			if (ssid.equalsIgnoreCase("lab_hotspot")){
				host_url = null;
			}else{
				host_url = null;
			}
		}
		return host_url;
	}
	
	//获取网络的代理端口
	public static int GetNetworkProxyPort(Context context){
		// The port is 80 in every case except a Wi-Fi network whose SSID equals lab_hotspot
		// (ignoring case), which gives 8080.
		int host_port = 80;
		NetworkInfo net_info = null;    
		
		ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		net_info = mConnectivity.getActiveNetworkInfo();  
		if (net_info == null){
			return 80;
		}
		
		//非Wi-Fi网络按APN名称选择代理端口
		if (net_info.getType() != ConnectivityManager.TYPE_WIFI){
			String netTypeStr = net_info.getExtraInfo();
			Log_Info("net type:" + netTypeStr);
			if (netTypeStr == null){
				host_port = 80;
			}else if (netTypeStr.equals("cmnet")){
				host_port = 80;
			}else if (netTypeStr.equals("cmwap")){				
				host_port = 80;
			}else if (netTypeStr.equals("3gwap")){
				host_port = 80;
			}else if (netTypeStr.equals("3gnet")){
				host_port = 80;
			}else if (netTypeStr.equals("uninet")){
				host_port = 80;
			}else if (netTypeStr.equals("uniwap")){
				host_port = 80;
			}else if (netTypeStr.equals("ctwap")){
				host_port = 80;
			}
		}else{
			WifiManager tWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo tWifiInfo = tWifiManager.getConnectionInfo();
			String ssid = tWifiInfo.getSSID();
			if (ssid.equalsIgnoreCase("lab_hotspot")){
				host_port = 8080;
			}else{
				host_port = 80;
			}
		}
		return host_port;
	}
	
	//获取网络类型和网络子类型
	public static String[] GetNetworkTypeInfo(Context context){		
		// Returns {type, subtype}, both "Unknown" unless a connected network is found. Wi-Fi is
		// tested before mobile here, the reverse of CheckIfNetworkConnected.
		String[] mNetworkInfo	= new String[2];
		String	networkType_Wanted		= "2G/3G";
		
		mNetworkInfo[0]			= "Unknown";
		mNetworkInfo[1]			= "Unknown";
		
		//1.对权限进行检查
		PackageManager pm = context.getPackageManager();
		int permission = pm.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName());
		// Without ACCESS_NETWORK_STATE both entries stay "Unknown".
		if (permission != PackageManager.PERMISSION_GRANTED){
			return mNetworkInfo;
		}
		
		//2.获取网络信息，对wifi对信息单独存储
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null){
			return mNetworkInfo;
		}
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info != null && info.getState() == NetworkInfo.State.CONNECTED){
			// A Wi-Fi result leaves the subtype as "Unknown".
			mNetworkInfo[0] = "Wi-Fi";
			return mNetworkInfo;
		}
		
		info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info != null && info.getState() == NetworkInfo.State.CONNECTED)
		{
			mNetworkInfo[0] = networkType_Wanted;
			// Mobile always reports the fixed label "2G/3G" as the type, with the radio kind only
			// in the subtype, for example {"2G/3G", "LTE"}.
			mNetworkInfo[1] = info.getSubtypeName();
		}
		
		return mNetworkInfo;
	}
	
	public static String GetTimeString(Date dt){				//获取时间字符串 yyyyMMddHHmmssSSS 格式
		SimpleDateFormat dateFormat;
		String strDate;
		
		// Gives 17 digits down to the millisecond, which GenerateSessionID uses as its prefix. A
		// new formatter on each call means no formatter instance is shared between threads.
		dateFormat  = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		strDate		= dateFormat.format(dt);
		
		return strDate;
	}
	
	//获取wifi的MAC信息
	public static String GetWifiMACAddress(Context context){		
		String MAC = null;
		try{
			WifiManager wm 	= (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info	= wm.getConnectionInfo();
			// getMacAddress may return null, and any exception also gives null. GenerateSessionID
			// treats both as having no MAC.
			MAC = info.getMacAddress();
		}
		catch (Exception ex)		{
			Utilities.Log_Exception("Could not read MAC, forget to include ACCESS_WIFI_STATE permission?", ex);
			MAC = null;
		}

		return MAC;
	}	
	
	//日志输入 Error
	public static void Log_Error(String  content)	{
		// Error and Info print only at debug, since 101 is the only constant below 102. Warning
		// also prints at test (<= 102), and Exception prints at debug and test (< 103). At release
		// none of the four print.
		if (PublicResource.LOG_LEVEL < LOG_LEVEL_TEST)
			Log.e("TRACE-Agent", content);	
	}
	
	//日志输入 Exception
	public static void Log_Exception( String content, Throwable trwb	)	{
		if (PublicResource.LOG_LEVEL < LOG_LEVEL_RELEASE)
			Log.e("TRACE-Agent", content, trwb);
	}
	
	//日志输入 Info
	public static void Log_Info(String  content)	{
		if (PublicResource.LOG_LEVEL < LOG_LEVEL_TEST)
			Log.i("TRACE-Agent", content);	
	}
	
	//日志输入 Warning
	public static void Log_Warning(String  content)	{
		if (PublicResource.LOG_LEVEL <= LOG_LEVEL_TEST)
			Log.w("TRACE-Agent", content);
	}
}
