/*
 * Opens the conversation for a tapped chat-list row, passing the row's address, title and chat
 * type to IMChatActivity as extras.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.cmcc.jx.ict.contact.ContactContants;

class ChatItemClickListener implements AdapterView.OnItemClickListener{
	final IMFragment fragment;

	ChatItemClickListener(IMFragment fragment) {
		this.fragment = fragment;
	}
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Adapter adapter = parent.getAdapter();
		// getItem moves the adapter's shared cursor to the tapped row and returns it, so the
		// columns below come from that row.
		Cursor cr = (Cursor) adapter.getItem(position);
		switch (cr.getInt(cr.getColumnIndex("chatType"))) {
		case ContactContants.CHAT_TYPE.SINGLE_CHAT:
			fragment.startActivity(new Intent(fragment.getActivity(),
					IMChatActivity.class)
					.putExtra(
							"address",
							cr.getString(cr.getColumnIndex("address")))
					.putExtra("name",
							cr.getString(cr.getColumnIndex("name")))
					.putExtra("type", ContactContants.CHAT_TYPE.SINGLE_CHAT));
			break;
		// Group rows take their title from groupName, which the chat list's query fills from the
		// chatGroup table; rows of any other chat type open nothing.
		case ContactContants.CHAT_TYPE.MUTLI_CHAT:
			fragment.startActivity(new Intent(fragment.getActivity(),
					IMChatActivity.class)
					.putExtra(
							"address",
							cr.getString(cr.getColumnIndex("address")))
					.putExtra(
							"name",
							cr.getString(cr
									.getColumnIndex("groupName")))
					.putExtra("type", ContactContants.CHAT_TYPE.MUTLI_CHAT));
			break;
		default:
			break;
		}
	}
}
