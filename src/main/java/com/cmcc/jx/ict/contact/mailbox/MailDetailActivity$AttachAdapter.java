package com.cmcc.jx.ict.contact.mailbox;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.util.Utility;

class MailDetailActivity$AttachAdapter extends CursorAdapter {
	
	final MailDetailActivity activity;
	
	private LayoutInflater inflater;
	
	private IconHelper iconHelper;
	
	public MailDetailActivity$AttachAdapter(MailDetailActivity activity, Context context, Cursor cursor) {
		super(context, cursor);
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		iconHelper = new IconHelper(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		MailDetailActivity$AttachAdapter$ViewHolder holder;
		if(view.getTag()==null) {
			holder = new MailDetailActivity$AttachAdapter$ViewHolder(this);
			holder.title = (TextView)view.findViewById(R.id.attachTitle);
			holder.size = (TextView)view.findViewById(R.id.attachSize);
			holder.icon = (ImageView)view.findViewById(R.id.attachIcon);
			holder.download = (ImageView)view.findViewById(R.id.attachDownload);
			holder.textLayout = (LinearLayout)view.findViewById(R.id.attachText);
			view.setTag(holder);
		}else {
			holder = (MailDetailActivity$AttachAdapter$ViewHolder)view.getTag();
		}
		holder.textLayout.setOnClickListener(new AttachClickListener(this, cursor.getString(cursor.getColumnIndex("path"))));
		holder.title.setText(cursor.getString(cursor.getColumnIndex("attachmentname")));
		holder.size.setText(Utility.getFileSize(cursor.getLong(cursor.getColumnIndex("attachmentsize"))));
		iconHelper.displayFileIcon(holder.icon, cursor.getString(cursor.getColumnIndex("path")),
				cursor.getInt(cursor.getColumnIndex("attachmentsize")));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.item_attach_detail, parent, false);
	}

}
