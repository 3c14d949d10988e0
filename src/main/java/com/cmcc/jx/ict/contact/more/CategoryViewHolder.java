/*
 * Keeps one category row's icon and title views; AppCategoryAdapter stores it in the row's tag for
 * reuse.
 */
package com.cmcc.jx.ict.contact.more;

import android.widget.ImageView;
import android.widget.TextView;

class CategoryViewHolder
{
   public ImageView icon;
   public TextView title;
   final AppCategoryActivity activity;
   
   CategoryViewHolder(AppCategoryActivity activity)
   {
      this.activity = activity;
   }
}
