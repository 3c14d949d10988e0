/*
 * Holds a list row's child views and is stored as the row's tag, so recycled rows skip
 * findViewById.
 */
package com.cmcc.jx.ict.contact.im;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 聊天列表适配器的视图容器
 * 
 */
class ChatViewHolder {
	ImageView avatarView;
	TextView nameView;
	TextView timeView;
	TextView contentView;
	TextView unreadView;
	final ChatListAdapter adapter;

	ChatViewHolder(ChatListAdapter adapter) {
		this.adapter = adapter;
	}
}
