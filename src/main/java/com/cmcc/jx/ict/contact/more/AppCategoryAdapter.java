package com.cmcc.jx.ict.contact.more;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.R;

/**
 * Adapter over activity.kinds, read live, so callers must call notifyDataSetChanged after changing
 * kinds.
 */
class AppCategoryAdapter extends BaseAdapter
{
   final AppCategoryActivity activity;
   
   AppCategoryAdapter(AppCategoryActivity paramAppCategoryActivity)
   {
      this.activity = paramAppCategoryActivity;
   }
   
   public int getCount()
   {
      return this.activity.kinds.size();
   }
   
   public Object getItem(int paramInt)
   {
      return this.activity.kinds.get(paramInt);
   }
   
   /**
    * All rows report id 0, so ids cannot tell rows apart.
    */
   public long getItemId(int paramInt)
   {
      return 0L;
   }
   
   public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
   {
      CategoryViewHolder localCategoryViewHolder;
      // Only a LinearLayout convertView is reused, and its tag is taken to be a
      // CategoryViewHolder. Any other view is replaced by a fresh inflate.
      if ((paramView != null) && ((paramView instanceof LinearLayout)))
      {
         localCategoryViewHolder = (CategoryViewHolder)paramView.getTag();
      }
      else
      {
         paramView = View.inflate(this.activity, R.layout.app_category_item, null);
         localCategoryViewHolder = new CategoryViewHolder(this.activity);
         localCategoryViewHolder.icon = ((ImageView)paramView.findViewById(R.id.category_icon));
         localCategoryViewHolder.title = ((TextView)paramView.findViewById(R.id.category_title));
         paramView.setTag(localCategoryViewHolder);
      }
      AppCategoryItem localAppCategoryItem = this.activity.kinds.get(paramInt);
      // The icon is chosen by exact kindName match. Names not listed here, such as new categories,
      // get defaulticon.
      if (localAppCategoryItem.kindName.equals("政府"))
         localCategoryViewHolder.icon.setBackgroundResource(R.drawable.government);
      else if (localAppCategoryItem.kindName.equals("销售管家"))
    	  localCategoryViewHolder.icon.setBackgroundResource(R.drawable.salesman);
      else if (localAppCategoryItem.kindName.equals("教育"))
    	  localCategoryViewHolder.icon.setBackgroundResource(R.drawable.education);
      else if (localAppCategoryItem.kindName.equals("公众用户"))
    	  localCategoryViewHolder.icon.setBackgroundResource(R.drawable.public_resource);
      else if (localAppCategoryItem.kindName.equals("金融"))
    	  localCategoryViewHolder.icon.setBackgroundResource(R.drawable.finance);
      else if (localAppCategoryItem.kindName.equals("民生"))
    	  localCategoryViewHolder.icon.setBackgroundResource(R.drawable.livelihood);
      else if(localAppCategoryItem.kindName.equals("中小企业"))
    	  localCategoryViewHolder.icon.setBackgroundResource(R.drawable.smallfirms);
      else
    	  localCategoryViewHolder.icon.setBackgroundResource(R.drawable.defaulticon);
      localCategoryViewHolder.title.setText(localAppCategoryItem.kindName);
      return paramView;
   }
}
