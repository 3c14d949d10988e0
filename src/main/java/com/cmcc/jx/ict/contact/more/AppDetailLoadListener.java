package com.cmcc.jx.ict.contact.more;

import com.cmcc.jx.ict.contact.ContactContants;

import android.widget.Toast;

import com.cmcc.jx.ict.contact.util.IsLoadAsyncTaskOverListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses one app's detail response into activity fields, then calls updateViews. Any failure shows
 * "获取数据失败".
 */
class AppDetailLoadListener implements IsLoadAsyncTaskOverListener
{
   final AppDetailActivity activity;
   
   AppDetailLoadListener(AppDetailActivity paramAppDetailActivity)
   {
      this.activity = paramAppDetailActivity;
   }
   
   public void loadComplete(String paramString1, String paramString2)
   {
      try
      {
         if (!"".equals(paramString1))
         {
            JSONObject localJSONObject1 = new JSONObject(paramString1);
            // "app" is read before resultCode is checked, so a response without it goes to the
            // catch whatever its code.
            JSONObject localJSONObject2 = localJSONObject1.getJSONObject("app");
            if ("00".equals(localJSONObject1.getString("resultCode")))
            {
               JSONArray localJSONArray = localJSONObject2.getJSONArray("app_ad");
               // Only the first app_ad entry is used. With none, screenshotUrl keeps its previous
               // value.
               if (localJSONArray.length() > 0)
               {
                  this.activity.screenshotUrl = ("http://" + ContactContants.server("203.0.113.11") + ":8080/ictCloud/uploads/" + localJSONArray.getJSONObject(0).getString("file_url"));
               }
               // Server paths are relative and are prefixed with the uploads base address.
               this.activity.iconUrl = ("http://" + ContactContants.server("203.0.113.11") + ":8080/ictCloud/uploads/" + localJSONObject2.getString("icon"));
               this.activity.developerName = ("http://" + ContactContants.server("203.0.113.11") + ":8080/ictCloud/uploads/" + localJSONObject2.getString("file_url"));
               // Values are copied as strings. A missing key throws, keeps the fields already
               // assigned and skips updateViews.
               this.activity.fileSize = localJSONObject2.getString("app_size");
               this.activity.appName = localJSONObject2.getString("name");
               this.activity.downloadCount = localJSONObject2.getString("download_num");
               this.activity.versionName = localJSONObject2.getString("kind_name");
               this.activity.rating = localJSONObject2.getString("star");
               this.activity.language = localJSONObject2.getString("ext_a");
               this.activity.author = localJSONObject2.getString("ext_b");
               this.activity.category = localJSONObject2.getString("package_name");
               this.activity.developer = localJSONObject2.getString("version_code");
               this.activity.updateDate = localJSONObject2.getString("update_date");
               this.activity.description = localJSONObject2.getString("content");
               this.activity.updateViews();
            }
            else
            {
               Toast.makeText(this.activity, "获取数据失败", Toast.LENGTH_SHORT).show();
            }
         }
         else
         {
            Toast.makeText(this.activity, "获取数据失败", Toast.LENGTH_SHORT).show();
            return;
         }
      }
      catch (Exception localException)
      {
         Toast.makeText(this.activity, "获取数据失败", Toast.LENGTH_SHORT).show();
      }
   }
}
