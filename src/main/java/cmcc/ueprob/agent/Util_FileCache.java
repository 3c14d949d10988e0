package cmcc.ueprob.agent;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * @see : local file cache of tracelog with package name as substring
 */
public class Util_FileCache {
    private static final String PREFIX_FILE_CACHE  = "TRACE_FC_";
    
    /**
     * One cache file per app package; for package "com.a" the name is "TRACE_FC_com.a".
     * Util_JsonTools reads the file back under this same name.
     */
    public static String GetCacheFileName(Context context){
        return (PREFIX_FILE_CACHE + context.getPackageName());
    }
    
    public static void DelCacheFile(Context context){
        context.deleteFile(GetCacheFileName(context));
    }

    /**
     * save package into local file so it can be read back later
     * 
     * @param context
     * @param headerbody
     */
    public static void Write2CacheFile(Context context, JSONObject headerbody) {
        String fname = GetCacheFileName(context);
        Utilities.Log_Info("Write JSON 2 CacheFile : " + headerbody);
        // MODE_PRIVATE replaces any earlier content, so the file only ever holds the most
        // recently written JSON object.
        try (FileOutputStream fos = context.openFileOutput(fname, Context.MODE_PRIVATE)) {
            // Bytes use the platform default charset, which is the same charset the reader in
            // Util_JsonTools decodes with.
            fos.write(headerbody.toString().getBytes());
        } catch (FileNotFoundException e1) {
            Utilities.Log_Exception("Write2CacheFile: FileNotFoundException",e1);
        } catch (IOException e2) {
            Utilities.Log_Exception("Write2CacheFile: IOException",e2);
        }
    }

}
