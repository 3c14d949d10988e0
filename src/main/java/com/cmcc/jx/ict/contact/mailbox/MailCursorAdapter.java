/*
 * Backs the mailbox list with a cursor over received mail rows (sendOrRecv 1), newest first. The
 * cursor is shared by package access with MailContentObserver and RequeryTask, so a provider
 * change leads to a requery on AdapterHandler's thread and then a redraw. Filtering goes through a
 * CursorFilter with this adapter as its client. Whenever the cursor is replaced, the observer
 * moves from the old cursor to the new one and the old cursor is closed.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.contact.CursorFilter;
import com.cmcc.jx.ict.contact.contact.CursorFilter.CursorFilterClient;
import com.cmcc.jx.ict.contact.provider.Mail;

import java.text.SimpleDateFormat;
import java.util.Date;

//邮件列表的数据适配器
class MailCursorAdapter extends BaseAdapter implements Filterable, CursorFilterClient {
	
	final MailBoxFragment	mailBoxFragment;	
	Cursor		cursor;				//当前游标 
	private	LayoutInflater			inflater;	//布局器
	
	protected MailContentObserver	observer;	//观察者
	/**
	 * Created during construction, so it binds to the constructing thread's looper; the observer
	 * callbacks, the requery and the redraw all run there.
	 */
	Handler handler = new AdapterHandler(	this	);	//处理数据
	
	protected		CursorFilter	filter;		//过滤

	public MailCursorAdapter( MailBoxFragment mailBoxFragment, Cursor c) {
		this.mailBoxFragment	= mailBoxFragment;
		this.cursor		= c;
		this.inflater	= LayoutInflater.from(mailBoxFragment.getActivity());
		
		this.observer	= new MailContentObserver(this,handler);
 		if ( c != null ) {
 			c.registerContentObserver(observer);
 		}
	}
	
	//查询邮件数据
	private		Cursor		queryMails(String filter) {
		// An empty filter lists all received mail. Otherwise the text is matched as a substring of
		// sender, receiver, cc, subject or content, so "abc" becomes "%abc%". A % or _ in the text
		// acts as a LIKE wildcard.
		String like = "%" + filter + "%";
		return TextUtils.isEmpty(filter) ? 
			    mailBoxFragment.getActivity().getContentResolver()
					.query(Mail.CONTENT_URI, null, "sendOrRecv=?",
							new String[] { String.valueOf(1) },
							"senddate desc")
				: mailBoxFragment.getActivity().getContentResolver()
						.query(Mail.CONTENT_URI, null,
								"sendOrRecv=" + String.valueOf(1) + " and ("
										+ "sender like ? or receiver like ? or cc"
										+ " like ? or subject like ? or content like ?)",
								new String[] { like, like, like, like, like },
								"senddate desc");
	}	

	@Override
	public void changeCursor(Cursor cursor) {
		// Setting the same cursor again does nothing, so the current cursor is never closed under
		// the list. A null cursor invalidates the list instead of refreshing it.
		if ( cursor != this.cursor ) {
			if ( this.cursor != null ) {
				this.cursor.unregisterContentObserver( this.observer );
				this.cursor.close();
			}
			this.cursor	= cursor ;
			if ( cursor != null ) {
				cursor.registerContentObserver(this.observer);
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		return null;
	}

	@Override
	public int getCount() {
		return cursor!=null?cursor.getCount():0;
	}

	//返回当前游标 
	@Override
	public Cursor getCursor(){
		return cursor;
	}
	
	//获取过滤器  
	@Override
	public Filter getFilter(){
 
		if ( filter==null) {
			filter = new CursorFilter( this ) ;
		}
	
		return filter;
	}

	@Override
	public Object getItem(int position) {
		// Returns the shared cursor moved to this row, so the returned object changes position on
		// later calls.
		cursor.moveToPosition(position);
		return cursor;
	}

	@Override
	public long getItemId(int position) {
		// Item ids are list positions, not provider row ids.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if(cursor!=null&&cursor.moveToPosition(position)){
			// The view type is the row's sendOrRecv value, and a view type count of 2 allows 0 and
			// 1. A row the cursor cannot move to defaults to 1.
			return cursor.getInt(cursor.getColumnIndex("sendOrRecv"));
		}
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MailViewHolder holder;
		switch(getItemViewType(position)){
		case 1:
			if (convertView==null){
				//邮件列表中每封邮件的布局
				convertView=inflater.inflate(R.layout.ict_v2_mail_list_item,parent,false);
				holder= new MailViewHolder(	this	);
				holder.attachIcon=(ImageView) convertView.findViewById(R.id.ict_mail_attach);
				holder.statusIcon=(ImageView) convertView.findViewById(R.id.ict_mail_status);
				holder.senderView=(TextView) convertView.findViewById(R.id.ict_mail_sender_name);
				holder.dateView=(TextView) convertView.findViewById(R.id.ict_mail_date);
				holder.subjectView=(TextView) convertView.findViewById(R.id.ict_mail_subject);
				convertView.setTag(holder);
			} else {
				holder=(MailViewHolder) convertView.getTag()	;
			}
			String mailName=cursor.getString(cursor.getColumnIndex("sender"));
			int bracketIndex=mailName.indexOf("<"),atIndex=mailName.indexOf("@");
			// An address with no @ (a local account, or none) ends at its closing bracket.
			if(atIndex==-1) atIndex=mailName.endsWith(">")?mailName.length()-1:mailName.length();
			String showName=(bracketIndex==0)?mailName.substring(1, atIndex)
					:(atIndex>bracketIndex&&bracketIndex!=-1)?mailName.substring(0, bracketIndex)
					:mailName.substring(0, atIndex);
			holder.senderView.setText(showName);
			SimpleDateFormat format=new SimpleDateFormat("MM-dd HH:mm");
			String mailDate=format.format(new Date(cursor.getLong(cursor.getColumnIndex("senddate"))));
			holder.dateView.setText(mailDate);
			holder.subjectView.setText(cursor.getString(cursor.getColumnIndex("subject")));
			// Status 2 shows the status icon, and attachment 1 shows the attachment icon.
			holder.statusIcon.setVisibility(cursor.getInt(cursor.getColumnIndex("status"))==2?View.VISIBLE:View.GONE);
			holder.attachIcon.setVisibility(cursor.getInt(cursor.getColumnIndex("attachment"))==1?View.VISIBLE:View.GONE);
			break;
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		return queryMails(constraint.toString());
	}
}
