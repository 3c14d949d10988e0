/*
 * Feeds AppCategoryActivity's kinds list into a list view, with one row per category item. Each
 * row is a LinearLayout inflated from app_category_item, and its CategoryViewHolder is kept in the
 * view tag so recycled rows skip findViewById. The adapter reads the activity's list live on every
 * call, so AppCategoryLoadListener only has to append items and call notifyDataSetChanged.
 */
package com.cmcc.jx.ict.contact.more;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.R;

class AppCategoryAdapter extends BaseAdapter
{
   final AppCategoryActivity activity;
   
   AppCategoryAdapter(AppCategoryActivity activity)
   {
      this.activity = activity;
   }
   
   public int getCount()
   {
      return this.activity.kinds.size();
   }
   
   public Object getItem(int position)
   {
      return this.activity.kinds.get(position);
   }
   
   /**
    * Every position reports id 0, so rows are told apart by position only.
    */
   public long getItemId(int position)
   {
      return 0L;
   }
   
   public View getView(int position, View convertView, ViewGroup parent)
   {
      CategoryViewHolder holder;
      // A recycled view is reused only if it is a LinearLayout, and it is assumed to carry the
      // holder set below in its tag.
      if ((convertView != null) && ((convertView instanceof LinearLayout)))
      {
         holder = (CategoryViewHolder)convertView.getTag();
      }
      else
      {
         convertView = View.inflate(this.activity, R.layout.app_category_item, null);
         holder = new CategoryViewHolder(this.activity);
         holder.icon = ((ImageView)convertView.findViewById(R.id.category_icon));
         holder.title = ((TextView)convertView.findViewById(R.id.category_title));
         convertView.setTag(holder);
      }
      AppCategoryItem item = this.activity.kinds.get(position);
      // An exact string match on kindName picks the icon. For example, "教育" gets the education
      // drawable, while any unlisted name, or a name with extra spaces such as "教育 ", falls
      // through to defaulticon.
      if (item.kindName.equals("政府"))
         holder.icon.setBackgroundResource(R.drawable.government);
      else if (item.kindName.equals("销售管家"))
    	  holder.icon.setBackgroundResource(R.drawable.salesman);
      else if (item.kindName.equals("教育"))
    	  holder.icon.setBackgroundResource(R.drawable.education);
      else if (item.kindName.equals("公众用户"))
    	  holder.icon.setBackgroundResource(R.drawable.public_resource);
      else if (item.kindName.equals("金融"))
    	  holder.icon.setBackgroundResource(R.drawable.finance);
      else if (item.kindName.equals("民生"))
    	  holder.icon.setBackgroundResource(R.drawable.livelihood);
      else if(item.kindName.equals("中小企业"))
    	  holder.icon.setBackgroundResource(R.drawable.smallfirms);
      else
    	  holder.icon.setBackgroundResource(R.drawable.defaulticon);
      holder.title.setText(item.kindName);
      return convertView;
   }
}
