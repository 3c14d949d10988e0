/*
 * Plain holder for one category entry parsed from the server's kindList JSON;
 * AppCategoryLoadListener fills its public fields directly.
 */
package com.cmcc.jx.ict.contact.more;

class AppCategoryItem
{
   public int appCount;
   public int appId;
   public int categoryId;
   public String categoryName;
   public String description;
   public String icon;
   public String kindName;
   final AppCategoryActivity activity;
   
   AppCategoryItem(AppCategoryActivity activity)
   {
      this.activity = activity;
   }
}
