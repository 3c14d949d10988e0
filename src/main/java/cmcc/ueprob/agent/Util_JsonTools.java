/*
 * Builds the JSON objects that describe the device and app for trace uploads.
 * CreateBodyJsonFormFileCache loads the object last saved by Util_FileCache.Write2CacheFile.
 * CreateHeaderJson assembles a fresh header from telephony, Wi-Fi, package, locale, display,
 * network and location data, then stores it with Util_SPTools.WriteHeaderFileSP. Both return null
 * rather than throw when they cannot produce an object, so callers must check for null.
 * CreateHeaderJson also sets or clears PublicResource.wifi_mac_addr as a side effect.
 */
package cmcc.ueprob.agent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The collection of tool methods for JSON trace
 * 
 *
 */
public class Util_JsonTools {
    
    /**
     * Returns null when the cache file is missing, empty or unreadable; otherwise it returns the
     * parsed object.
     */
    public static JSONObject CreateBodyJsonFormFileCache(Context context){
        JSONObject reJsonObject = null;
        String fname = Util_FileCache.GetCacheFileName(context);
        try (FileInputStream fis = context.openFileInput(fname)) { 
            // The file is read in 16 KB chunks, and the bytes are decoded with the default charset
            // once all are read, so no character is split between two chunks.
            byte[] readBytes = new byte[16*1024]; 
            int hasRead;   
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            
            while((hasRead = fis.read(readBytes))!=-1){ 
                bytes.write(readBytes, 0, hasRead); 
            } 
            String content = bytes.toString();

            if(content.length() == 0){
                return reJsonObject;
            }
            try{
                reJsonObject = new JSONObject(content);
            }catch(JSONException e){
                // Unparsable content is treated as corrupt: both the header preferences and the
                // cache file are removed, so the next call finds no file and returns null instead
                // of failing to parse again.
                Util_SPTools.DelHeaderFileSP(context);
                Util_FileCache.DelCacheFile(context);
                return reJsonObject;
            }
        } 
        catch (FileNotFoundException e1){ 
            return reJsonObject;
        } 
        catch (IOException e2){ 
            return reJsonObject;
        } 
        return reJsonObject;
    }

    /**
     * @param context
     * @brief Create a header base which will attach to each HTTP BODY
     * @return 
     */
    public static JSONObject CreateHeaderJson(Context context){
        // Any JSONException from put ends the method with null, so a caller gets either a full
        // header or nothing.
        JSONObject re = new JSONObject();

        try{
            /* add device IMEI or mac & IMSI information begin*/        
            TelephonyManager telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            // Without a telephony service no header is built at all, even if a MAC address could
            // be read.
            if(null == telephonyMgr){
                Utilities.Log_Error("No IMEI & IMSI");
                return null;
            }

            //Get Device ID(IME) 
            String imei = null;                
            String imsi = null;
            String macaddress = null;
            // The MAC flag starts true and is cleared only on failure, while the IMEI and IMSI
            // flags start false and are set only when a real value is read.
            boolean flag_success_mac = true;
            boolean flag_success_imei = false;
            boolean flag_success_imsi = false;

            try{
                // Without READ_PHONE_STATE both identifiers stay null, and org.json's put with a
                // null value drops the key, so the header then carries no IMEI or IMSI entries.
                if(Utilities.CheckPermision(context, "android.permission.READ_PHONE_STATE")){
                    imei = telephonyMgr.getDeviceId();
                    if(null == imei){
                        imei = JSONUtilities.tkn_unknown.getToken();
                    }else{
                        flag_success_imei = true;
                        // When the PublicResource flag is on, the raw identifier is replaced by
                        // its hash before it is put into the header; the unknown token is never
                        // hashed.
                        if(true == PublicResource.flag_imei_md5){
                            imei = Utilities.GetMD5Hash(imei);
                        }
                    }
                    imsi = telephonyMgr.getSubscriberId();
                    if(null == imsi){
                        imsi = JSONUtilities.tkn_unknown.getToken();
                    }
                    else{
                        flag_success_imsi = true;
                        if(true == PublicResource.flag_imsi_md5){
                            imsi = Utilities.GetMD5Hash(imsi);
                        }
                    }
                }
            }catch(Exception e2){
                Utilities.Log_Exception("Exception: No IMEI & IMSI", e2);
            }

            try{
                macaddress  = Utilities.GetWifiMACAddress(context);
                if( null == macaddress ){
                    macaddress = JSONUtilities.tkn_unknown.getToken();
                    Utilities.Log_Error("Failed to GET mac");
                    flag_success_mac = false;
                    // The shared MAC field is cleared on failure so it does not keep an address
                    // from an earlier call.
                    PublicResource.wifi_mac_addr = null;
                }
                else{
                    PublicResource.wifi_mac_addr = macaddress;
                }
            }catch(Exception e3){
                Utilities.Log_Exception("Exception: No MAC", e3);
                flag_success_mac = false;
                PublicResource.wifi_mac_addr = null;
            }

            // At least one real device identifier is required; for example, no phone-state
            // permission and no Wi-Fi MAC gives null here.
            if(false == flag_success_imei && false == flag_success_mac && false == flag_success_imsi){
                Utilities.Log_Error("No IMEI, NO MAC, NO IMSI");
                return null;
            }
            re.put(JSONUtilities.tkn_device_mac.getToken(), macaddress);
            re.put(JSONUtilities.tkn_device_id.getToken(), imei);
            re.put(JSONUtilities.tkn_device_imsi.getToken(), imsi);
            re.put(JSONUtilities.tkn_device_model.getToken(), android.os.Build.MODEL);
            re.put(JSONUtilities.tkn_device_manufacture.getToken(), android.os.Build.MANUFACTURER);
            /* add device IMEI or mac & IMSI information end*/

            /* add channel & appkey information begin*/        
            String channelid = Utilities.GetDeliverChannel(context);
            re.put(JSONUtilities.tkn_channel.getToken(), channelid);
            
            String appkey = Utilities.GetAppKey(context);
            // A null channel only drops its key, but a null appkey makes the whole header null.
            if( null == appkey ){
                Utilities.Log_Error("No appkey");
                return null;
            }
            re.put(JSONUtilities.tkn_appkey.getToken(), appkey);
            /* add channel & appkey information end*/

            /* add userid information*/
            String userid = Util_SPTools.GetUserID(context).getString(JSONUtilities.tkn_userid.getToken(), "unknown");
            // The user ID is the value saved by Util_SPTools.SetUserID under the same key, falling
            // back to the literal "unknown".
            re.put(JSONUtilities.tkn_userid.getToken(), userid);

            /*add app version information */
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String projName = pi.versionName;
                int projVersionCode = pi.versionCode;
                re.put(JSONUtilities.tkn_app_version.getToken(), projName);
                re.put(JSONUtilities.tkn_version_code.getToken(), projVersionCode);
            } catch(PackageManager.NameNotFoundException e){
                // If the package cannot be found, both version fields get the unknown token, so
                // the version code is then a string rather than an int.
                re.put(JSONUtilities.tkn_app_version.getToken(), JSONUtilities.tkn_unknown.getToken());
                re.put(JSONUtilities.tkn_version_code.getToken(), JSONUtilities.tkn_unknown.getToken());
            }
            
            /*add sdk information */
            re.put(JSONUtilities.tkn_sdk_type.getToken(), "Android");
            re.put(JSONUtilities.tkn_sdk_version.getToken(), android.os.Build.VERSION.SDK_INT);
            //add os information 
            re.put(JSONUtilities.tkn_os.getToken(), "Android");
            re.put(JSONUtilities.tkn_os_version.getToken(), android.os.Build.VERSION.RELEASE);
            
            //add country, language, timezone information
            Configuration cfg = new Configuration();
            Settings.System.getConfiguration(context.getContentResolver(), cfg);
            if(cfg != null && cfg.locale != null){
                re.put(JSONUtilities.tkn_country.getToken(), cfg.locale.getCountry());
                re.put(JSONUtilities.tkn_language.getToken(), cfg.locale.toString());
                Calendar cal = Calendar.getInstance(cfg.locale);
                if( null != cal){
                    TimeZone timeZone = cal.getTimeZone();
                    if(null != timeZone){
                        // getRawOffset is in milliseconds and ignores daylight saving; integer
                        // division truncates, e.g. +5:30 gives 19,800,000 / 3,600,000 = 5.
                        int offsetTime = timeZone.getRawOffset()/(1000*60*60);
                        re.put(JSONUtilities.tkn_timezone.getToken(), offsetTime);
                    }
                    else{
                        // 8 is the fallback hour offset used whenever the locale, calendar or time
                        // zone is unavailable.
                        re.put(JSONUtilities.tkn_timezone.getToken(), 8);
                    }
                }
                else{
                    re.put(JSONUtilities.tkn_timezone.getToken(), 8);
                }
            }
            else{
                re.put(JSONUtilities.tkn_country.getToken(), JSONUtilities.tkn_unknown.getToken());
                re.put(JSONUtilities.tkn_language.getToken(), JSONUtilities.tkn_unknown.getToken());
                re.put(JSONUtilities.tkn_timezone.getToken(), 8);
            }

            /* add resolution */
            try{
               DisplayMetrics dm = new DisplayMetrics();
               WindowManager win = (WindowManager)(context.getSystemService(Context.WINDOW_SERVICE));
               win.getDefaultDisplay().getMetrics(dm);
               int width = dm.widthPixels;
               int height = dm.heightPixels;
               // Height comes first, e.g. a portrait 1080x1920 screen gives "1920*1080".
               String resolution = String.valueOf(height) + "*" + String.valueOf(width);
               re.put(JSONUtilities.tkn_resolution.getToken(), resolution);
            }
            catch(Exception e){
               re.put(JSONUtilities.tkn_resolution.getToken(), JSONUtilities.tkn_unknown.getToken());
            }

            /* add network access information */
            try{
                String[] networkType = Utilities.GetNetworkTypeInfo(context);
                re.put(JSONUtilities.tkn_access.getToken(), networkType[0]);
                // The subtype from index 1 is kept only for the 2G/3G access type; if an exception
                // is thrown, only the access key is written and no subtype is set.
                if(networkType[0].equals("2G/3G")) {
                    re.put(JSONUtilities.tkn_access_subtype.getToken(), networkType[1]);
                } else {
                    re.put(JSONUtilities.tkn_access_subtype.getToken(), JSONUtilities.tkn_unknown.getToken());
                }
            }catch(Exception e){
                re.put(JSONUtilities.tkn_access.getToken(), JSONUtilities.tkn_unknown.getToken());
            }

            /* get carrier name*/
            try{
                String carrier = telephonyMgr.getNetworkOperatorName();
                re.put(JSONUtilities.tkn_carrier.getToken(), carrier);
            }catch(Exception e){
                re.put(JSONUtilities.tkn_carrier.getToken(), JSONUtilities.tkn_unknown.getToken());
            }

            // Location is added only when the PublicResource flag is on; otherwise the lat and lng
            // keys are absent.
            if( true == PublicResource.flag_user_location_open ){
                Location curLocation = Utilities.GetLocation(context);
                if(null == curLocation){
                    // Without a fix the coordinates are numeric 0.0, while a real fix is stored as
                    // strings, so readers see two value types under these keys.
                    re.put(JSONUtilities.tkn_lat.getToken(), 0.00);
                    re.put(JSONUtilities.tkn_lng.getToken(), 0.00);
                }
                else{
                    re.put(JSONUtilities.tkn_lat.getToken(), String.valueOf(curLocation.getLatitude()));
                    re.put(JSONUtilities.tkn_lng.getToken(), String.valueOf(curLocation.getLongitude()));
                }
            }

            String cpu = Utilities.GetCPUInfo();
            re.put(JSONUtilities.tkn_cpu.getToken(), cpu);
        }catch(JSONException jex){
            return null;
        } catch (SecurityException e) {
            // Any SecurityException not caught by the inner handlers also makes the header null.
            Utilities.Log_Exception("Failed to get IMEI. Forget to add permission READ_PHONE_STATE", e);
            return null;
        }

        /*write header information*/
        Util_SPTools.WriteHeaderFileSP(context, re);
        // Only a complete header reaches this point; it has already been saved to the header
        // preferences before it is logged and returned.
        Utilities.Log_Info(re.toString());
        return re;
    }
}
