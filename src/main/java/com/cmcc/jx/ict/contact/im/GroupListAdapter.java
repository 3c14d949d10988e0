/*
 * Cursor adapter that shows each row of a group cursor as a list item holding the group's name.
 * newView only inflates the item layout. bindView finds the name TextView once per view, caches it
 * in a GroupListViewHolder stored as the view's tag, and fills it from the groupname column.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.R;

class GroupListAdapter extends CursorAdapter{
	
	private final LayoutInflater inflater;
	
	final IMGroupActivity activity;
	
	public GroupListAdapter(IMGroupActivity activity, Context context, Cursor cursor) {
		super(context, cursor);
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		GroupListViewHolder holder = null;
		// A recycled view already carries its holder, so findViewById runs only the first time a
		// view is bound.
		if(view.getTag() == null){
			holder = new GroupListViewHolder(this);
			holder.nameView = (TextView)view.findViewById(R.id.group_name_textView);
			view.setTag(holder);
		}else{
			holder = (GroupListViewHolder)view.getTag();
		}
		
		// Reads mCursor, the adapter's own cursor, which has already been moved to this row before
		// bindView is called.
		holder.nameView.setText(mCursor.getString(mCursor.getColumnIndex("groupname")));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.listview_item_group, parent, false);
		return view;
	}
}
