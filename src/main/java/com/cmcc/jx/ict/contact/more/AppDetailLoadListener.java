/*
 * Fills AppDetailActivity's detail fields from the app-detail JSON reply and then asks it to
 * redraw. Image and file paths from the reply become full upload URLs on the configured server,
 * and the other values are copied as strings. An empty reply, a non-"00" code or any parse error
 * shows the same short failure toast and skips updateViews.
 */
package com.cmcc.jx.ict.contact.more;

import com.cmcc.jx.ict.contact.ContactContants;

import android.widget.Toast;

import com.cmcc.jx.ict.contact.util.IsLoadAsyncTaskOverListener;

import org.json.JSONArray;
import org.json.JSONObject;

class AppDetailLoadListener implements IsLoadAsyncTaskOverListener
{
   final AppDetailActivity activity;
   
   AppDetailLoadListener(AppDetailActivity activity)
   {
      this.activity = activity;
   }
   
   public void loadComplete(String jsonData, String requestType)
   {
      try
      {
         if (!"".equals(jsonData))
         {
            JSONObject result = new JSONObject(jsonData);
            // The app object is read before resultCode is checked, so a reply without it goes
            // straight to the catch toast, whatever its code.
            JSONObject app = result.getJSONObject("app");
            if ("00".equals(result.getString("resultCode")))
            {
               JSONArray ads = app.getJSONArray("app_ad");
               // screenshotUrl is set only when app_ad has at least one entry, and only the first
               // entry's file_url is used; otherwise it keeps its earlier value.
               if (ads.length() > 0)
               {
                  this.activity.screenshotUrl = ("http://" + ContactContants.server("203.0.113.11") + ":8080/ictCloud/uploads/" + ads.getJSONObject(0).getString("file_url"));
               }
               this.activity.iconUrl = ("http://" + ContactContants.server("203.0.113.11") + ":8080/ictCloud/uploads/" + app.getString("icon"));
               this.activity.developerName = ("http://" + ContactContants.server("203.0.113.11") + ":8080/ictCloud/uploads/" + app.getString("file_url"));
               this.activity.fileSize = app.getString("app_size");
               this.activity.appName = app.getString("name");
               this.activity.downloadCount = app.getString("download_num");
               this.activity.versionName = app.getString("kind_name");
               this.activity.rating = app.getString("star");
               this.activity.language = app.getString("ext_a");
               this.activity.author = app.getString("ext_b");
               this.activity.category = app.getString("package_name");
               this.activity.developer = app.getString("version_code");
               this.activity.updateDate = app.getString("update_date");
               this.activity.description = app.getString("content");
               // This is called only after every field above is read, so a missing key throws
               // before the views refresh.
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
      catch (Exception e)
      {
         Toast.makeText(this.activity, "获取数据失败", Toast.LENGTH_SHORT).show();
      }
   }
}
