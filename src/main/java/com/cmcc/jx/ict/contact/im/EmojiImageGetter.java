package com.cmcc.jx.ict.contact.im;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.cmcc.jx.ict.contact.R;

class EmojiImageGetter implements Html.ImageGetter {
	final ChatListAdapter adapter;

	EmojiImageGetter(ChatListAdapter adapter) {
		this.adapter = adapter;
	}

	public Drawable getDrawable(String source) {
		int drableId = Integer.parseInt(source);
		Drawable drawable = adapter.fragment.getResources().getDrawable(drableId);
		drawable.setBounds(0, 0, (int) adapter.fragment.getResources().getDimension(R.dimen.text_small_size) - 20,
				(int) adapter.fragment.getResources().getDimension(R.dimen.text_small_size) - 20);
		return drawable;
	}
}
