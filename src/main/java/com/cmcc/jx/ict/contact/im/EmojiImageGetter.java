/*
 * Turns message text into styled text with emoji images. The text is HTML-escaped, and each known
 * emoji code is replaced by an img tag whose source is the drawable's resource id. Html.fromHtml
 * then calls back getDrawable with that id.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;

import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.R;

/**
 * Draws the "[#n]" emoji codes of a message: the chat list's previews (ChatListAdapter) and the
 * chat bubbles (ChatMessageAdapter).
 */
class EmojiImageGetter implements Html.ImageGetter {
	final Context context;

	EmojiImageGetter(Context context) {
		this.context = context;
	}

	/** The message text with its emoji codes as images. */
	CharSequence fromText(String messageBody) {
		// Escaping runs first, so characters in the message cannot form tags, while the img tags
		// added afterwards stay markup.
		return Html.fromHtml(replaceEmojis(formatMessageText(messageBody)), this, null);
	}

	public Drawable getDrawable(String source) {
		// parseInt needs a numeric source. After escaping, the only img tags left are the ones
		// replaceEmojis writes, and their sources are resource ids.
		return getDrawable(Integer.parseInt(source));
	}

	/** The emoji's drawable at the size of the text. */
	Drawable getDrawable(int drableId) {
		Drawable drawable = context.getResources().getDrawable(drableId);
		drawable.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.text_small_size) - 20,
				(int) context.getResources().getDimension(R.dimen.text_small_size) - 20);
		return drawable;
	}

	private static String replaceEmojis(String messageBody) {
		// Every code in the application's emoji list is replaced wherever it occurs, in list
		// order.
		for (int i = 0; i < ContactApplication.getEmojis().size(); i++) {
			messageBody = messageBody.replace(ContactApplication.getEmojis().get(i).getCode(), 
			"<img src=\"" + ContactApplication.getEmojis().get(i).getDrableId() + "\" />");
		}
		return messageBody;
	}
	
	/** The text as HTML: markup characters escaped, spaces and line breaks kept. */
	private static String formatMessageText(String messageBody) {
		if (messageBody == null) {
			return "";
		}
		return TextUtils.htmlEncode(messageBody).replace(" ", "&nbsp;").replace("\n", "<br/>");
	}
}
