/*
 * Binds each chat row from the cursor into one of two layouts. Sent rows and received rows use
 * separate view types, so a recycled view always has the layout its direction needs. bindView
 * first resets and fills the parts every kind shares. It then hands sent rows to bindStatus and
 * received rows to bindSender. bindStatus shares the activity's progressHolders map, which pairs a
 * sending message id with the progress TextView now showing it.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;

/**
 * The messages of one chat (rows of the chat table, oldest first). sendOrRecv 0-3 are sent and
 * drawn on the right, 4-7 received and drawn on the left; sendOrRecv % 4 is the kind: 0 text with
 * emoji, 1 voice, 2 image, 3 file. A sent row shows its status: sending (with the upload progress
 * of voice and image), or failed with a resend. The cursor is requeried when the table changes.
 */
class ChatMessageAdapter extends CursorAdapter {
	/**
	 * bindStatus registers progress rows in this activity's progressHolders map, and it is handed
	 * on to the click listeners built here.
	 */
	final IMChatActivity activity;
	private final LayoutInflater inflater;
	private final EmojiImageGetter emojiGetter;
	/**
	 * Formats the row time as month-day hour:minute, e.g. "03-07 14:05". SimpleDateFormat is not
	 * thread-safe, and here it is only used from bindView.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");

	@SuppressWarnings("deprecation")
	ChatMessageAdapter(IMChatActivity activity, Cursor cursor) {
		// FLAG_AUTO_REQUERY registers a content observer and requeries the cursor when the table
		// changes. The flag is deprecated, hence the suppression.
		super(activity, cursor, FLAG_AUTO_REQUERY);
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.emojiGetter = new EmojiImageGetter(activity);
	}

	private static boolean isSent(Cursor cursor) {
		// Values 0-3 are sent and 4-7 are received, so 3 counts as sent and 4 as received.
		return cursor.getInt(cursor.getColumnIndex("sendOrRecv")) < 4;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, matching the two layouts chosen by isSent in newView and getItemViewType, so
		// a view is never recycled into the other direction.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Must use the same test as newView; bindView assumes the view it gets was inflated for
		// the row's direction.
		return isSent((Cursor) getItem(position)) ? 0 : 1;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(isSent(cursor) ? R.layout.chat_item_sent : R.layout.chat_item_received, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		boolean isSend = isSent(cursor);
		// For example, 6 % 4 = 2 is a received image and 3 % 4 = 3 is a sent file.
		int kind = cursor.getInt(cursor.getColumnIndex("sendOrRecv")) % 4;
		String body = cursor.getString(cursor.getColumnIndex("messageBody"));
		((TextView) view.findViewById(R.id.tv_chat_time)).setText(timeFormat.format(cursor.getLong(cursor.getColumnIndex("date"))));

		TextView textView = (TextView) view.findViewById(R.id.tv_chat_text);
		ImageView voiceView = (ImageView) view.findViewById(R.id.iv_chat_voice);
		TextView lengthView = (TextView) view.findViewById(R.id.tv_chat_voice_length);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_chat_image);
		View bubble = view.findViewById(R.id.ll_chat_bubble);
		// Every part is shown or hidden on every bind because the view may be recycled from a row
		// of another kind. The click listener and minimum width are cleared for the same reason.
		textView.setVisibility(kind == 0 || kind == 3 ? View.VISIBLE : View.GONE);
		voiceView.setVisibility(kind == 1 ? View.VISIBLE : View.GONE);
		lengthView.setVisibility(kind == 1 ? View.VISIBLE : View.GONE);
		imageView.setVisibility(kind == 2 ? View.VISIBLE : View.GONE);
		bubble.setOnClickListener(null);
		bubble.setMinimumWidth(0);
		switch (kind) {
		case 0:
			textView.setText(emojiGetter.fromText(body));
			break;
		case 1:
			// The column holds tenths of a second, and integer division drops the rest, so 47
			// becomes 4 seconds.
			int seconds = cursor.getInt(cursor.getColumnIndex("length")) / 10;
			lengthView.setText(seconds + "''");
			voiceView.setBackgroundResource(isSend ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
			// Longer clips get wider bubbles, up to half the screen.
			float density = IMChatActivity.displayMetrics.density;
			// For example, at density 2 a 10-second clip asks for (60 + 40) * 2 = 200 px. On a
			// 1080 px wide screen the cap is 540 px.
			bubble.setMinimumWidth((int) Math.min(IMChatActivity.displayMetrics.widthPixels / 2, (60 + 4 * seconds) * density));
			// A received clip whose download failed has no file to play.
			if (body != null) {
				bubble.setOnClickListener(new VoicePlayClickListener(this, body, isSend, voiceView));
			}
			break;
		case 2:
			ImageLoader.getInstance().displayImage(body, imageView);
			bubble.setOnClickListener(new ImageZoomClickListener(this, body));
			break;
		default:
			// Shows only the last path segment, e.g. "/sdcard/a/b.pdf" gives "b.pdf". With no '/',
			// lastIndexOf returns -1 and the whole body is shown.
			textView.setText("[文件] " + (body == null ? "" : body.substring(body.lastIndexOf('/') + 1)));
			break;
		}
		if (isSend) {
			bindStatus(view, cursor, kind, body);
		} else {
			bindSender(view, cursor);
		}
	}

	/** Sending: a spinner, and for voice and image the upload progress; failed: the resend. */
	private void bindStatus(View view, Cursor cursor, int kind, String body) {
		int status = cursor.getInt(cursor.getColumnIndex("status"));
		int messageId = cursor.getInt(cursor.getColumnIndex("message_id"));
		final TextView progressView = (TextView) view.findViewById(R.id.tv_chat_progress);
		TextView resendView = (TextView) view.findViewById(R.id.tv_chat_resend);
		// The spinner shows for every kind while sending; the percentage text below is only for
		// voice and image.
		view.findViewById(R.id.pb_chat_sending).setVisibility(status == ContactContants.MESSAGE_STATUS.SENDING ? View.VISIBLE : View.GONE);
		// A recycled row no longer shows the progress of the message it showed before.
		activity.progressHolders.values().removeIf(holder -> holder.progressText == progressView);
		if (status == ContactContants.MESSAGE_STATUS.SENDING && (kind == 1 || kind == 2)) {
			progressView.setText("");
			progressView.setVisibility(View.VISIBLE);
			// Keyed by message id; binding the same message again replaces its entry with the
			// current view.
			activity.progressHolders.put(Integer.valueOf(messageId), new ProgressHolder(this, progressView));
		} else {
			progressView.setVisibility(View.GONE);
		}
		if (status == ContactContants.MESSAGE_STATUS.FAILDED) {
			int contentType = cursor.getInt(cursor.getColumnIndex("contentType"));
			// Images are stored as "file://" + path and sent again from the path.
			String path = kind == 2 && body.startsWith("file://") ? body.substring("file://".length()) : body;
			// A text message is resent from its body as text. Voice, image and file are resent
			// from a path, with the text left null.
			resendView.setOnClickListener(new SendMessageClickListener(this, messageId, contentType,
					kind == 0 ? body : null, kind == 0 ? null : path));
			resendView.setVisibility(View.VISIBLE);
		} else {
			resendView.setOnClickListener(null);
			resendView.setVisibility(View.GONE);
		}
	}

	/** In a group chat a received row names its sender; the avatar opens a chat with them. */
	private void bindSender(View view, Cursor cursor) {
		TextView senderView = (TextView) view.findViewById(R.id.tv_chat_sender);
		View headView = view.findViewById(R.id.iv_chat_head);
		if (cursor.getInt(cursor.getColumnIndex("chatType")) == ContactContants.CHAT_TYPE.MUTLI_CHAT) {
			String sender = cursor.getString(cursor.getColumnIndex("sender"));
			int nameColumn = cursor.getColumnIndex("name");
			// The cursor may have no "name" column (getColumnIndex gives -1) or a null name. In
			// both cases the sender's id is shown instead.
			String name = nameColumn < 0 || cursor.getString(nameColumn) == null ? sender : cursor.getString(nameColumn);
			senderView.setText(name);
			senderView.setVisibility(View.VISIBLE);
			headView.setOnClickListener(new ChatStartClickListener(this, sender, name));
		} else {
			senderView.setVisibility(View.GONE);
			// Cleared so a recycled single-chat row does not keep a group row's avatar listener.
			headView.setOnClickListener(null);
		}
	}
}
