/*
 * Turns the category request's JSON reply into AppCategoryItem objects, appends them to
 * AppCategoryActivity.kinds and has the adapter redraw. An empty reply, a non-"00" result code or
 * a parse error each ends in the same short failure toast.
 */
package com.cmcc.jx.ict.contact.more;

import android.widget.Toast;

import com.cmcc.jx.ict.contact.util.IsLoadAsyncTaskOverListener;

import org.json.JSONArray;
import org.json.JSONObject;

class AppCategoryLoadListener implements IsLoadAsyncTaskOverListener
{
   final AppCategoryActivity activity;
   
   AppCategoryLoadListener(AppCategoryActivity activity)
   {
      this.activity = activity;
   }

   public void loadComplete(String jsonData, String requestType)
   {
      try
      {
         if (!"".equals(jsonData))
         {
            // The reply is an array whose first element holds resultCode and kindList; an empty
            // array makes getJSONObject(0) throw into the catch below.
            JSONArray results = new JSONArray(jsonData);
            JSONObject result = results.getJSONObject(0);
            if ("00".equals(result.getString("resultCode")))
            {
               JSONArray kindList = result.getJSONArray("kindList");
               // Items are appended to whatever kinds already holds; nothing here clears the list
               // first.
               for (int i = 0; i < kindList.length(); i++)
               {
                  JSONObject kind = kindList.getJSONObject(i);
                  AppCategoryItem item = new AppCategoryItem(activity);
                  item.appId = kind.getInt("id");
                  item.appCount = kind.getInt("app_count");
                  item.categoryId = kind.getInt("category_id");
                  item.categoryName = kind.getString("category_name");
                  item.description = kind.getString("desc_content");
                  item.icon = kind.getString("icon");
                  item.kindName = kind.getString("kind_name");
                  this.activity.kinds.add(item);
               }
               // This is reached only when every entry parsed. A missing key in any entry throws
               // and skips this notify, though the items added before it stay in the list.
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
      catch (Exception e)
      {
         Toast.makeText(this.activity, "获取数据失败", Toast.LENGTH_SHORT).show();
      }
   }
}
