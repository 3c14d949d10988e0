/*
 * Keeps the app's settings in one private SharedPreferences file named "Config", read and written
 * through static getters and setters grouped by feature into nested classes. All groups share the
 * static prefs handle, so init(Context) must run before any other call, or the first access
 * dereferences null. Every setter uses commit(), which writes synchronously, so the value is
 * stored when the setter returns. Every getter supplies its own default for a missing key.
 */
package com.cmcc.jx.ict.contact;

import android.content.Context;
import android.content.SharedPreferences;

public class ContactConfig {
	/**
	 * Shared by every nested class; null until init runs.
	 */
	static SharedPreferences prefs;
	private static String prefsName="Config";
	public static void init(Context context){
		// The name and mode are fixed, so calling init again yields a handle on the same file.
		prefs=context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}
	
	public static void clear(){
		// Removes the keys of every group below, since they all live in this one file; afterwards
		// each getter returns its default, e.g. CallerDisplay.isEnable() reads true again.
		prefs.edit().clear().commit();
	}


	/**
	 * Account fields kept as strings; each getter returns an empty string, not null, when nothing
	 * was stored.
	 */
	public static class User{
		public static void setName(String value){
			prefs.edit().putString("name", value).commit();
		}
		
		public static String getName(){
			return prefs.getString("name", "");
		}
		
		public static void setMobile(String value){
			prefs.edit().putString("mobile", value).commit();
		}
		
		public static String getMobile(){
			return prefs.getString("mobile", "");
		}

		public static void setPassword(String value){
			prefs.edit().putString("password", value).commit();
		}
		
		public static String getPassword(){
			return prefs.getString("password", "");
		}
		
		public static void setEmail(String value){
			prefs.edit().putString("email", value).commit();
		}
		
		public static String getEmail(){
			return prefs.getString("email", "");
		}
		
		public static void setEmailPassword(String value){
			prefs.edit().putString("email_password", value).commit();
		}
		
		public static String getEmailPassword(){
			return prefs.getString("email_password", "");
		}
	}
	
	/**
	 * Caller display flags, the saved x and y of a window, which read as 0 and 0 until first set,
	 * and a default company id.
	 */
	public static class CallerDisplay{
		public static void setEnable(boolean value){
			prefs.edit().putBoolean("caller_display_enable", value).commit();
		}
		
		public static boolean isEnable(){
			return prefs.getBoolean("caller_display_enable", true);
		}
		public static void setMobileShowEnable(boolean value){
			// The key is spelled "moblieshow" in both the setter and the getter, so values already
			// saved depend on that exact spelling.
			prefs.edit().putBoolean("moblieshow", value).commit();
		}
		
		public static boolean IsMobileShowEnable(){
			return prefs.getBoolean("moblieshow", false);
		}
		public static void setShortShowEnable(boolean value){
			prefs.edit().putBoolean("shortshow", value).commit();
		}
		
		public static boolean IsShortShowEnable(){
			return prefs.getBoolean("shortshow", true);
		}
		public static int getWindowParamsX(){
			return prefs.getInt("x", 0);
		}
		
		public static void setWindowParamsX(int value){
			prefs.edit().putInt("x", value).commit();
		}
		public static int getWindowParamsY(){
			return prefs.getInt("y", 0);
		}
		
		public static void setWindowParamsY(int value){
			prefs.edit().putInt("y", value).commit();
		}

		public static String getDefaultCompanyID(){
			return prefs.getString("company_id","");
		}

		public static void setDefaultCompanyID(String value){
			prefs.edit().putString("company_id", value).commit();
		}
	}
	
	public static class SMS{
		public static void setPriority(int value){
			prefs.edit().putInt("priority", value).commit();
		}
		
		public static int getPriority(){
			// An unset priority reads as SHORT_FIRST, which is 1.
			return prefs.getInt("priority", ContactContants.SMS_PRIORITY.SHORT_FIRST);
		}
	}
	
	public static class Mail{
		public static void setLatestUID(String value){
			// The key is "latest_counts", and getRecentlyUID uses "recently_pos"; renaming either
			// key would lose values already saved.
			prefs.edit().putString("latest_counts", value).commit();
		}
		
		public static String getLatestUID(){
			return prefs.getString("latest_counts", "");
		}
		
		public static void setRecentlyUID(String value){
			prefs.edit().putString("recently_pos", value).commit();
		}
		
		public static String getRecentlyUID(){
			return prefs.getString("recently_pos", "");
		}
		
		public static void setUpdateSizeLimit(int value){
			prefs.edit().putInt("limit size", value).commit();
		}
		
		public static int getUpdateSizeLimit(){
			// Reads 10 when no limit was saved; the key contains a space.
			return prefs.getInt("limit size", 10);
		}
	}
	
	public static class Auth{
		public static void setLogonEnable(boolean enabled){
			prefs.edit().putBoolean("logonenable", enabled).commit();
		}
		
		public static boolean isLogonEnabled(){
			// Both Auth flags read as true until false is written.
			return prefs.getBoolean("logonenable", true);
		}
		
		public static void setLogon(boolean enabled){
			prefs.edit().putBoolean("logon", enabled).commit();
		}
		
		public static boolean isLogon(){
			return prefs.getBoolean("logon", true);
		}
	}

	public static class Guide{
		public static void setNeedShow(boolean enabled){
			prefs.edit().putBoolean("guide", enabled).commit();
		}

		public static boolean isShow(){
			return prefs.getBoolean("guide", true);
		}

		public static void setNoticeUnread(boolean unread){
			// This setter and isHasNewNotice share the key "news read", so passing true here makes
			// isHasNewNotice return true; when unset it also reads true.
			prefs.edit().putBoolean("news read", unread).commit();
		}

		public static boolean isHasNewNotice(){
			return prefs.getBoolean("news read", true);
		}
	}

	public static class DataSync{
		public static void setEnable(boolean enabled){
			prefs.edit().putBoolean("datasync", enabled).commit();
		}

		public static boolean isEnable(){
			return prefs.getBoolean("datasync",true);
		}
	}
}
