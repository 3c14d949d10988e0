/*
 * Names and opens the per-app SharedPreferences files that hold the cached header, the user ID,
 * app statement data and update status. Each file name is a fixed prefix followed by the package
 * name, so several apps using this code keep separate files. Every writer here calls commit, which
 * writes to storage before returning.
 */
package cmcc.ueprob.agent;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * @see SharedPreference Tools
 * support following functions:
 * 1. Header cache 
 * 2. User ID data
 * 3. App statement data
 * 4. Update status data
 * 
 */
public class Util_SPTools {
    private static final String PREFIX_HEADER_FILE = "ueprob_header_name_";
    
    private static final String PREFIX_USER_ID = "ueprob_user_id_";

    private static final String PREFIX_APP_STATEMENT = "ueprob_app_statement_";

    private static final String PREFIX_UPDATE_STATUS = "ueprob_update_status_";
    
    public static String GetHeaderFileName(Context context) {
        return (PREFIX_HEADER_FILE + context.getPackageName());
    }
    
    /**
     * A sharePreference precache to improve performance by reduce JSONObject
     * creation
     * 
     * @param context
     * @return
     */
    public static SharedPreferences GetHeaderFileSP(Context context) {
        // The file name is GetHeaderFileName plus the package name again, e.g. package a.b gives
        // ueprob_header_name_a.ba.b; WriteHeaderFileSP and DelHeaderFileSP both go through here,
        // so they address the same file.
        return context.getSharedPreferences(GetHeaderFileName(context) + context.getPackageName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Stores the whole header as one JSON string under the tkn_header key, replacing any earlier
     * one; a null header leaves the stored value unchanged.
     */
    public static void WriteHeaderFileSP(Context context, JSONObject value) {
        if( null == value ){
            return;
        }
        SharedPreferences header = GetHeaderFileSP(context);
        SharedPreferences.Editor editHeader = header.edit();
        editHeader.putString(JSONUtilities.tkn_header.getToken(), value.toString());
        editHeader.commit();
    }

    public static void DelHeaderFileSP(Context context) {
        // clear removes every key in the header file, not only the header entry.
        GetHeaderFileSP(context).edit().clear().commit();
    }
    
    public static SharedPreferences GetUserID(Context context) {
        return context.getSharedPreferences(PREFIX_USER_ID + context.getPackageName(),
                Context.MODE_PRIVATE);
    }

    public static void SetUserID(Context context, String user_id) {
        SharedPreferences userID = GetUserID(context);
        SharedPreferences.Editor editor = userID.edit();

        // CreateHeaderJson reads this value back under the same key.
        editor.putString(JSONUtilities.tkn_userid.getToken(), user_id);
        editor.commit();
    }
    
    /**
     * this sp used for store as a app statement
     */
    public static SharedPreferences GetAppStatement(Context context){
        return context.getSharedPreferences(PREFIX_APP_STATEMENT
                + context.getPackageName(), Context.MODE_PRIVATE);
    }
    
    public static SharedPreferences GetUpdateStatus(Context context){
         return context.getSharedPreferences(PREFIX_UPDATE_STATUS + context.getPackageName(), Context.MODE_PRIVATE);
    }
    
    public static void SetUpdateStatus(Context context, String updateTime){
        SharedPreferences updateLog = GetUpdateStatus(context);
        SharedPreferences.Editor editUpdate = updateLog.edit();
        // The key is whatever Utilities.GetDateFormatStr returns at call time, so each distinct
        // result adds a new entry instead of overwriting the previous one.
        editUpdate.putString(Utilities.GetDateFormatStr(), updateTime);
        editUpdate.commit();
    }
}
