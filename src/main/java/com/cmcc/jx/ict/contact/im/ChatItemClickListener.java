package com.cmcc.jx.ict.contact.im;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

class ChatItemClickListener implements AdapterView.OnItemClickListener{
	final IMFragment fragment;

	ChatItemClickListener(IMFragment fragment) {
		this.fragment = fragment;
	}
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Adapter adapter = parent.getAdapter();
		Cursor cr = (Cursor) adapter.getItem(position);
		switch (cr.getInt(cr.getColumnIndex("chatType"))) {
		case 0:
			fragment.startActivity(new Intent(fragment.getActivity(),
					IMChatActivity.class)
					.putExtra(
							"address",
							cr.getString(cr.getColumnIndex("address")))
					.putExtra("name",
							cr.getString(cr.getColumnIndex("name")))
					.putExtra("type", 0));
			break;
		case 1:
			fragment.startActivity(new Intent(fragment.getActivity(),
					IMChatActivity.class)
					.putExtra(
							"address",
							cr.getString(cr.getColumnIndex("address")))
					.putExtra(
							"name",
							cr.getString(cr
									.getColumnIndex("groupName")))
					.putExtra("type", 1));
			break;
		default:
			break;
		}
	}
}
