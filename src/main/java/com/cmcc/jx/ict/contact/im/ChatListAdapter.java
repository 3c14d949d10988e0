/*
 * Backs the chat list with one cursor row per conversation, built by a grouped query over the Chat
 * provider. The adapter owns its cursor: changeCursor closes the one it replaces. The
 * CursorContentObserver registered on the cursor drives a delayed refresh through handler,
 * RefreshRunnable and RequeryRunnable. getFilter's CursorFilter calls runQueryOnBackgroundThread
 * to run the same query narrowed by a search key.
 */
package com.cmcc.jx.ict.contact.im;

import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.contact.CursorFilter;
import com.cmcc.jx.ict.contact.contact.CursorFilter.CursorFilterClient;
import com.cmcc.jx.ict.contact.provider.Chat;

import java.text.SimpleDateFormat;

class ChatListAdapter extends BaseAdapter implements Filterable, CursorFilterClient{
	private LayoutInflater inflater;

	/**
	 * Shared with getItem, getView, the observer and RequeryRunnable, which all move or requery it
	 * in place, so a row read stays valid only until the next move.
	 */
	Cursor cursor;
	
	final IMFragment fragment;
	
	private CursorContentObserver observer;

	/**
	 * Field initializers run before the constructor body, so this handler already exists when the
	 * constructor builds the observer around it.
	 */
	Handler handler = new AdapterRefreshHandler(ChatListAdapter.this);

	protected CursorFilter filter;
	
	private EmojiImageGetter imageGetter;

	/**
	 * Passing the current cursor again does nothing, so that cursor is not closed under the
	 * adapter. The old cursor is unregistered before it is closed. A null cursor empties the list,
	 * because getCount then gives 0.
	 */
	public void changeCursor(Cursor cursor) {
		if (cursor != this.cursor) {
			if (this.cursor != null) {
				this.cursor.unregisterContentObserver(this.observer);
				this.cursor.close();
			}
			this.cursor = cursor;
			if (cursor != null) {
				cursor.registerContentObserver(this.observer);
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	public CharSequence convertToString(Cursor cursor) {
		return null;
	}

	public int getCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	public Cursor getCursor() {
		return cursor;
	}

	public Filter getFilter() {
		if (filter == null) {
			filter = new CursorFilter(this);
		}
		return filter;
	}

	public Object getItem(int position) {
		cursor.moveToPosition(position);
		return cursor;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		cursor.moveToPosition(position);
		ChatViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.list_item, parent, false);
			holder = new ChatViewHolder(ChatListAdapter.this);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_person);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tv_text);
			holder.unreadView = (TextView) convertView
					.findViewById(R.id.tv_number);
			convertView.setTag(holder);
		} else {
			holder = (ChatViewHolder) convertView.getTag();
		}
		switch (cursor.getInt(cursor.getColumnIndex("chatType"))) {
		case ContactContants.CHAT_TYPE.SINGLE_CHAT:
			holder.nameView.setText(cursor.getString(cursor.getColumnIndex("name")));
			holder.avatarView.setImageResource(R.drawable.head_default);
			break;
		case ContactContants.CHAT_TYPE.MUTLI_CHAT:
			holder.avatarView.setImageResource(R.drawable.head_group);
			holder.nameView.setText(cursor.getString(cursor.getColumnIndex("groupName")));
			break;
		default:
			break;
		}
		switch (cursor.getInt(cursor.getColumnIndex("sendOrRecv")) % 4) {
		case 0:
			holder.contentView.setText(imageGetter.fromText(cursor.getString(cursor.getColumnIndex("messageBody"))));
			break;
		case 1:
			holder.contentView.setText("[语音]");
			break;
		case 2:
			holder.contentView.setText("[图片]");
			break;
		default:
			break;
		}
		// Shows only the time of day, reading the date column as milliseconds.
		holder.timeView.setText(new SimpleDateFormat("HH:mm").format(cursor.getLong(cursor.getColumnIndex("date"))));
		int count = cursor.getInt(cursor.getColumnIndex("unread"));
		// 150 unread shows 99+, 5 shows 5, and 0 hides the badge.
		holder.unreadView.setText(count > 99 ? "99+" : String.valueOf(count));
		holder.unreadView.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}
	
	/**
	 * The fragment must already be attached, because the inflater and the emoji getter come from
	 * its activity. A starting cursor is watched the same way as one passed to changeCursor, but
	 * no change is signalled.
	 */
	public ChatListAdapter(IMFragment fragment, Cursor cursor) {
		this.fragment = fragment;
		this.cursor = cursor;
		inflater = fragment.getActivity().getLayoutInflater();
		imageGetter = new EmojiImageGetter(fragment.getActivity());
		this.observer = new CursorContentObserver(ChatListAdapter.this, handler);
		if (cursor != null) {
			this.cursor.registerContentObserver(observer);
		}
	}
	
	public Cursor runQueryOnBackgroundThread(CharSequence key) {
		return queryChats(key.toString());
	}
	
	private Cursor queryChats(String q) {
		// With max(_id) selected, SQLite takes bare columns such as messageBody and date from each
		// address's newest row. unread counts the rows whose status is '2'.
		final String[] projection = { "_id", "address", "chatType", "date", "messageBody", "status", "sendOrRecv",
				"max(_id)",
				"sum(case status when '2' then 1 else 0 end) as unread",
				"(select contact.[contact_name] from contact where contact.[mobile]=address and contact.[type]=2) as name",
				"(select chatGroup.[groupname] from chatGroup where chatGroup.[groupid]=address) as groupName" };
		// ContentResolver.query has no group-by argument, so the grouping is appended to an
		// always-true condition in the selection.
		String condition = "0==0 group by address";
		if (q.trim().equals("")) {
			return fragment.getActivity().getContentResolver().query(Chat.CONTENT_URI, projection, condition, null, "_id desc");
		} else {
			// A blank key lists every conversation. Otherwise the key must appear in the address,
			// the message body or the contact name, and it is bound as arguments.
			String like = "%" + q + "%";
			return fragment.getActivity().getContentResolver().query(Chat.CONTENT_URI, projection, "(address LIKE ? or messageBody like ? or name like ?) and " + condition, new String[] { like, like, like }, "_id desc");
		}
	}

}
