/*
 * Feeds an AdapterView with emoji cells from a fixed list of Emoji objects, reusing row views
 * through an EmojiViewHolder kept in each view's tag. Item ids are simply the positions.
 */
package com.cmcc.jx.ict.contact.im;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.im.bean.Emoji;

import java.util.List;

class EmojiAdapter extends BaseAdapter {
	final IMChatActivity owner ;
	private List<Emoji> emojis;
	private LayoutInflater inflater;
	
	public EmojiAdapter(IMChatActivity activity, List objects) {
		owner = activity ;
		emojis = objects;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return emojis.size();
	}

	@Override
	public Object getItem(int position) {
		return emojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Emoji emoji = emojis.get(position);

		EmojiViewHolder holder;
		// A new row is inflated only when no recycled view is passed in; the holder caches the
		// icon and label lookups on the view's tag.
		if (v == null) {
			v = inflater.inflate(R.layout.layout_emoji, null);
			holder = new EmojiViewHolder(this);
			holder.icon = (ImageView) v.findViewById(R.id.icon);
			holder.label = (TextView) v.findViewById(R.id.label);
			v.setTag(holder);
		} else {
			holder = (EmojiViewHolder) v.getTag();
		}

		// A drawable id of -1 marks the delete entry, which gets the delete icon selector instead
		// of an emoji image.
		if (emoji.getDrableId() == -1) {
			holder.icon.setBackgroundResource(R.drawable.icon_del_selector);
		} else {
			holder.icon.setBackgroundResource(emoji.getDrableId());
		}
		holder.label.setText(emoji.getCode());

		return v;
	}
}
