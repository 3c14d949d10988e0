/*
 * Edits the chat input's Editable in place when an emoji grid cell is tapped. It works on the
 * current selection: an emoji replaces the selection, and backspace removes either the selection
 * or one unit before the cursor. An emoji code is one unit only when the text ending at the cursor
 * has the form "[#digits]".
 */
package com.cmcc.jx.ict.contact.im;

import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cmcc.jx.ict.contact.im.bean.Emoji;

/**
 * A cell of an emoji page: an emoji goes into the input at the cursor as its code "[#n]", drawn as
 * the emoji; the backspace cell (id -1) deletes the emoji code or the character before the cursor.
 */
class EmojiItemClickListener implements AdapterView.OnItemClickListener {
	final IMChatActivity activity;
	private final GridView gridView;
	private final EmojiImageGetter emojiGetter;

	EmojiItemClickListener(IMChatActivity activity, GridView gridView) {
		this.activity = activity;
		this.gridView = gridView;
		this.emojiGetter = new EmojiImageGetter(activity);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Emoji emoji = (Emoji) gridView.getAdapter().getItem(position);
		Editable text = activity.inputEdit.getText();
		// getSelectionStart and getSelectionEnd return -1 when there is no selection, so both are
		// clamped. end is held at least at start so the range is never reversed.
		int start = Math.max(activity.inputEdit.getSelectionStart(), 0);
		int end = Math.max(activity.inputEdit.getSelectionEnd(), start);
		if (emoji.getDrableId() == -1) {
			if (end > start) {
				text.delete(start, end);
			} else if (start > 0) {
				String before = text.subSequence(0, start).toString();
				int codeStart = before.lastIndexOf("[#");
				// For example, before "hi[#12]" gives codeStart 2, and "[#12]" matches, so all
				// five characters go. Before "[#12]x" the tail "[#12]x" does not match, so only
				// the "x" is deleted.
				boolean code = codeStart >= 0 && before.substring(codeStart).matches("\\[#\\d+\\]");
				text.delete(code ? codeStart : start - 1, start);
			}
			return;
		}
		SpannableString code = new SpannableString(emoji.getCode());
		code.setSpan(new ImageSpan(emojiGetter.getDrawable(emoji.getDrableId())), 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The ImageSpan covers the whole code, so it draws as one emoji while the text stays
		// "[#n]" for sending.
		text.replace(start, end, code);
	}
}
