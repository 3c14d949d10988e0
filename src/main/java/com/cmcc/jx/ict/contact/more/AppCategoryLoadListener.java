package com.cmcc.jx.ict.contact.more;

import android.widget.Toast;

import com.cmcc.jx.ict.contact.util.IsLoadAsyncTaskOverListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the category list response into activity.kinds. Every failure path shows the same
 * "获取数据失败" toast.
 */
class AppCategoryLoadListener implements IsLoadAsyncTaskOverListener
{
   final AppCategoryActivity activity;
   
   AppCategoryLoadListener(AppCategoryActivity paramAppCategoryActivity)
   {
      this.activity = paramAppCategoryActivity;
   }

   public void loadComplete(String paramString1, String paramString2)
   {
      try
      {
         // An empty string means nothing was loaded. Only the first element of the top-level array
         // is read, and its resultCode must be "00".
         if (!"".equals(paramString1))
         {
            JSONArray localJSONArray1 = new JSONArray(paramString1);
            JSONObject localJSONObject1 = localJSONArray1.getJSONObject(0);
            if ("00".equals(localJSONObject1.getString("resultCode")))
            {
               JSONArray localJSONArray2 = localJSONObject1.getJSONArray("kindList");
               // Items are appended to kinds, not replacing it. A missing field throws into the
               // catch, leaving items of this batch that were already added in the list.
               for (int i = 0; i < localJSONArray2.length(); i++)
               {
                  JSONObject localJSONObject2 = localJSONArray2.getJSONObject(i);
                  AppCategoryItem localAppCategoryItem = new AppCategoryItem(activity);
                  localAppCategoryItem.appId = localJSONObject2.getInt("id");
                  localAppCategoryItem.appCount = localJSONObject2.getInt("app_count");
                  localAppCategoryItem.categoryId = localJSONObject2.getInt("category_id");
                  localAppCategoryItem.categoryName = localJSONObject2.getString("category_name");
                  localAppCategoryItem.description = localJSONObject2.getString("desc_content");
                  localAppCategoryItem.icon = localJSONObject2.getString("icon");
                  localAppCategoryItem.kindName = localJSONObject2.getString("kind_name");
                  this.activity.kinds.add(localAppCategoryItem);
               }
               // The adapter is refreshed only on success, and the return skips the failure toast
               // below.
               this.activity.adapter.notifyDataSetChanged();
               return;
            }
            Toast.makeText(this.activity, "获取数据失败", Toast.LENGTH_SHORT).show();
         }
         else
         {
            Toast.makeText(this.activity, "获取数据失败", Toast.LENGTH_SHORT).show();
         }
      }
      catch (Exception localException)
      {
         Toast.makeText(this.activity, "获取数据失败", Toast.LENGTH_SHORT).show();
      }
   }
}
