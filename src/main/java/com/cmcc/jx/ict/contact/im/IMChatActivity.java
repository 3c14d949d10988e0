/*
 * Shows one chat conversation, single or group, and sends text, image and voice messages to the
 * address it was opened with. onCreate reads the address, name and chat type from the launching
 * intent or from saved state, starts async provider reads through ProviderHandler, and registers
 * an observer on chat groups. sendMessage stores each outgoing message in the Chat provider with a
 * sending status, then hands it to the CMIMHelper message manager, whose callback rewrites that
 * row's status by message_id and updates entries in progressHolders. Photos from the camera or
 * gallery pass through PhotoPreViewActivity and come back through onActivityResult to be sent as
 * images, and onDestroy undoes the registration and stops the recorder.
 */
package com.cmcc.jx.ict.contact.im;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.im.bean.Emoji;
import com.cmcc.jx.ict.contact.provider.Chat;
import com.cmcc.jx.ict.contact.provider.ChatGroup;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;
import com.cmcc.jx.ict.contact.util.Util;
import com.cmcc.jx.ict.contact.util.Util.Device;
import com.selrilin.sdk.entity.CMMessage;
import com.selrilin.sdk.entity.messagebody.AudioMessageBody;
import com.selrilin.sdk.entity.messagebody.ImageMessageBody;
import com.selrilin.sdk.entity.messagebody.TextMessageBody;
import com.selrilin.sdk.manager.CMIMHelper;
import com.selrilin.sdk.utils.CMChatListener.CMCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天Activity
 */
public class IMChatActivity extends BaseActivity implements OnClickListener {

	TextView titleView;
	EditText inputEdit;
	ListView messageList;

	private ImageView volumeImage;
	private TextView recordTipText;
	Dialog recordDialog;
	ChatMessageAdapter messageAdapter;
	float recordStartY;
	Runnable volumeUpdater = new AmplitudePollRunnable(this);
	boolean isRecording = false;
	AudioRecorder recorder;
	/**
	 * Keyed by message id; the send callback writes the upload percent into the matching holder
	 * and removes the entry once that send succeeds.
	 */
	HashMap<Integer, ProgressHolder> progressHolders = new HashMap<Integer, ProgressHolder>();

	/**
	 * Static, so each onCreate overwrites it with the current display's metrics for every user of
	 * the class.
	 */
	static DisplayMetrics displayMetrics;
	/**
	 * This screen's own chat address and name, so that another chat opened on top of it does not
	 * change where its messages, calls and settings go.
	 */
	String chatAddress;
	/**
	 * Stays SINGLE_CHAT when the intent has no extras or no type extra.
	 */
	int chatType = ContactContants.CHAT_TYPE.SINGLE_CHAT;
	private String chatName;
	private ChatPagerAdapter pagerAdapter;
	private GroupNameObserver groupNameObserver;
	LinearLayout dotsLayout;
	private LinearLayout emojiPanel;
	private ViewPager emojiPager;
	private LinearLayout morePanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_chat);
		initViews();
		// The query handler is built with this activity and its resolver, and every async call
		// below goes through this one ProviderHandler.
		ProviderHandler providerHandler = new ProviderHandler(new IMChatQueryHandler(this, getContentResolver()));

		// A fresh launch reads the intent extras; a recreated activity reads the keys
		// onSaveInstanceState wrote, so the same conversation reopens.
		if (savedInstanceState == null) {
			// With no extras, no address or name is set.
			if (getIntent().getExtras() != null) {
				chatAddress = getIntent().getStringExtra("address");
				chatName = getIntent().getStringExtra("name");
				chatType = getIntent().getIntExtra("type", ContactContants.CHAT_TYPE.SINGLE_CHAT);
			}
		} else {
			chatAddress = savedInstanceState.getString("address");
			chatName = savedInstanceState.getString("name");
			chatType = savedInstanceState.getInt("chatType", ContactContants.CHAT_TYPE.SINGLE_CHAT);
		}

		// Single chats show the call and add-to-contact buttons; any other type hides both and
		// shows the settings button instead.
		findViewById(R.id.img_im_chat_call).setVisibility(chatType == ContactContants.CHAT_TYPE.SINGLE_CHAT ? View.VISIBLE : View.GONE);
		findViewById(R.id.img_im_chat_add_to_contact).setVisibility(chatType == ContactContants.CHAT_TYPE.SINGLE_CHAT ? View.VISIBLE : View.GONE);
		findViewById(R.id.img_im_chat_settings).setVisibility(chatType != ContactContants.CHAT_TYPE.SINGLE_CHAT ? View.VISIBLE : View.GONE);

		// Without an address nothing is queried; with one, the status update by address is issued
		// before the message query.
		if (!TextUtils.isEmpty(chatAddress)) {
			providerHandler.asyncUpdateChatMessageStatusByAddress(chatAddress);
			// For group chats the address is used as the group ID, both for the group row and for
			// its messages.
			if (chatType == ContactContants.CHAT_TYPE.MUTLI_CHAT) {
				providerHandler.asyncQueryGroupByGroupID(chatAddress);
				providerHandler.asyncQueryChatGroupMessagesByGroupID(chatAddress);
			} else {
				providerHandler.asyncQueryChatMessagesByAddress(chatAddress);
			}
		}

		// With no name, the title keeps the text it has from the layout.
		if (!TextUtils.isEmpty(chatName)) {
			titleView.setText(chatName);
		}

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// notifyForDescendants is true, so a change to any URI under ChatGroup.CONTENT_URI reaches
		// the observer, until onDestroy unregisters it.
		groupNameObserver = new GroupNameObserver(this);
		getContentResolver().registerContentObserver(ChatGroup.CONTENT_URI, true, groupNameObserver);
	}

	/**
	 * Called from onCreate before the chat address is read, so nothing wired here can depend on
	 * the address or chat type.
	 */
	private void initViews() {
		findViewById(R.id.head_btn_back).setOnClickListener(this);
		findViewById(R.id.img_im_chat_call).setOnClickListener(this);
		findViewById(R.id.img_im_chat_add_to_contact).setOnClickListener(this);
		findViewById(R.id.img_im_chat_settings).setOnClickListener(this);

		messageList = (ListView) findViewById(R.id.lv_im_chat_message_list);
		titleView = (TextView) findViewById(R.id.tv_im_chat_title);

		Button sendButton = (Button) findViewById(R.id.btn_im_chat_send_message);
		sendButton.setOnClickListener(this);

		inputEdit = (EditText) findViewById(R.id.et_im_chat_input);
		inputEdit.addTextChangedListener(new InputTextWatcher(this, sendButton));

		findViewById(R.id.img_im_chat_emoji).setOnClickListener(this);
		findViewById(R.id.img_im_chat_add_photo).setOnClickListener(this);

		dotsLayout = (LinearLayout) findViewById(R.id.ll_im_emoji_dots);
		emojiPanel = (LinearLayout) findViewById(R.id.ll_im_emoji_panel);
		morePanel = (LinearLayout) findViewById(R.id.ll_im_chat_more_panel);
		emojiPager = (ViewPager) findViewById(R.id.vp_im_emoji_pager);
		// pagerAdapter is still null on this call from onCreate, so the emoji grids and dots are
		// built before the adapter that shows them is created.
		if (pagerAdapter == null) {
			List<List<Emoji>> emojiPages = buildEmojiPages();
			setupEmojiPages(emojiPages);
		}
		pagerAdapter = new ChatPagerAdapter(this);
		emojiPager.setAdapter(pagerAdapter);
		emojiPager.setOnPageChangeListener(new ChatPageChangeListener(this));

		findViewById(R.id.btn_im_chat_press_to_voice).setOnTouchListener(new VoiceTouchListener(this));
		// 从相册选取照片
		findViewById(R.id.img_im_chat_add_from_picture).setOnClickListener(this);
		// 拍照
		findViewById(R.id.img_im_chat_add_from_camera).setOnClickListener(this);
	}

	/**
	 * Splits the application's emoji list into pages of 23 and appends a backspace entry with id
	 * -1 to each, so a page holds at most 24 items. Example: 50 emojis start pages at indices 0,
	 * 23 and 46, giving 23+1, 23+1 and 4+1 items. An empty list gives no pages.
	 */
	private List<List<Emoji>> buildEmojiPages() {
		List<List<Emoji>> emojiPages = new ArrayList<List<Emoji>>();
		List<Emoji> emojis = null;
		for (int i = 0; i < ContactApplication.getEmojis().size(); i++) {
			// Each multiple of 23 closes the page in progress, if there is one, and opens a new
			// page.
			if (i % 23 == 0) {
				if (emojis != null) {
					emojis.add(new Emoji(-1, "backSpace"));
					emojiPages.add(emojis);
				}
				emojis = new ArrayList<Emoji>();
			}
			emojis.add(ContactApplication.getEmojis().get(i));

			// The last emoji closes the final page even when it holds fewer than 23.
			if (i >= ContactApplication.getEmojis().size() - 1) {
				emojis.add(new Emoji(-1, "backSpace"));
				emojiPages.add(emojis);
			}
		}
		return emojiPages;
	}

	ArrayList<GridView> gridViews;

	/**
	 * Builds one 8-column GridView and one dot per page in page order, so gridViews and the dots
	 * added to dotsLayout line up by index with the pager pages. The first dot uses a different
	 * drawable from the rest.
	 */
	private void setupEmojiPages(List<List<Emoji>> emojiPages) {
		gridViews = new ArrayList<GridView>();
		// Dimensions come back as pixel floats and are truncated to int.
		int hPadding = (int) getResources().getDimension(R.dimen.default_margin);
		int vPadding = (int) getResources().getDimension(R.dimen.dynamic_container_padding_vertical);
		int spaces = (int) getResources().getDimension(R.dimen.emoji_space);
		int dotsMargin = (int) getResources().getDimension(R.dimen.little_default_margin);
		int dotsSize = (int) getResources().getDimension(R.dimen.dots);
		for (int i = 0; i < emojiPages.size(); i++) {
			List<Emoji> emojis = emojiPages.get(i);
			if (emojis != null) {
				GridView gridView = new GridView(this);
				gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				gridView.setNumColumns(8);
				gridView.setGravity(Gravity.CENTER);
				gridView.setPadding(hPadding, vPadding, hPadding, 0);
				gridView.setHorizontalSpacing(spaces);
				gridView.setVerticalSpacing(spaces);

				EmojiAdapter adapter = new EmojiAdapter(this, emojis);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new EmojiItemClickListener(this, gridView));
				gridViews.add(gridView);

				ImageView dot = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotsSize, dotsSize);
				params.leftMargin = dotsMargin;
				params.rightMargin = dotsMargin;
				dot.setLayoutParams(params);
				if (i == 0) {
					dot.setBackgroundResource(R.drawable.ic_emoji_do);
				} else {
					dot.setBackgroundResource(R.drawable.ic_emoji_dot);
				}

				dotsLayout.addView(dot);
			}
		}
	}

	/**
	 * Builds an SDK message for this screen's address and chat type, with type 0 text, 1 image and
	 * 2 voice. It returns at once when both message and filePath are null. With update true the
	 * row already holding messageID is rewritten rather than a new row inserted.
	 */
	public void sendMessage(int messageID, final int type, String message, String filePath, boolean update) {

		if (message == null && filePath == null) {
			return;
		}

		CMMessage cmMessage = null;

		switch (type) {
		case 0:
			cmMessage = new CMMessage(chatType, chatAddress, new TextMessageBody(message));
			break;
		case 1:
			cmMessage = new CMMessage(chatType, chatAddress, new ImageMessageBody(new File(filePath)));
			break;
		case 2:
			// The voice length is read from the audioLength field, which must be set before a type
			// 2 send; the cast drops the fraction.
			cmMessage = new CMMessage(chatType, chatAddress, new AudioMessageBody(new File(filePath), (int) audioLength));
			break;
		}

		// The SDK message and the stored row share messageID, which is how the callback finds the
		// row again.
		cmMessage.setId(messageID);
		ContentValues values = new ContentValues();
		values.put("message_id", messageID);
		// convertType gives the sent-direction flag; the raw content type is stored separately in
		// contentType.
		values.put("sendOrRecv", convertType(type));
		values.put("date", new Date().getTime());
		values.put("address", chatAddress);
		if (chatType == ContactContants.CHAT_TYPE.SINGLE_CHAT) {
			values.put("chatType", ContactContants.CHAT_TYPE.SINGLE_CHAT);
		} else {
			values.put("chatType", ContactContants.CHAT_TYPE.MUTLI_CHAT);
		}
		values.put("contentType", type);
		values.put("status", ContactContants.MESSAGE_STATUS.SENDING);

		switch (type) {
		case 0:
			values.put("messageBody", message);
			// Only a text send clears the input box.
			inputEdit.setText("");
			break;
		case 1:
			values.put("messageBody", "file://" + filePath);
			break;
		case 2:
			// Stored in tenths and truncated: an audioLength of 3.47 becomes 34.
			values.put("length", (int) (audioLength * 10));
			values.put("messageBody", filePath);
			break;
		}
		if (update) {
			getContentResolver().update(Chat.CONTENT_URI, values, "message_id=?", new String[] { String.valueOf(messageID) });
		} else {
			getContentResolver().insert(Chat.CONTENT_URI, values);
		}
		// messageAdapter can still be null here, and then the refresh is skipped.
		if (messageAdapter != null) {
			messageAdapter.notifyDataSetChanged();
		}
		CMIMHelper.getCmMessageManager().sendMessage(cmMessage, new CMCallBack() {

			// The parcel methods required by CMCallBack do nothing; only the three result methods
			// act.
			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {

			}

			@Override
			public void onSuccess(CMMessage message) {
				ContentValues values = new ContentValues();
				values.put("status", ContactContants.MESSAGE_STATUS.SENDED);
				getContentResolver().update(Chat.CONTENT_URI, values, "message_id=?", new String[] { String.valueOf(message.getId()) });
				// Only success removes the progress holder for that id; an error leaves it in the
				// map.
				if (progressHolders.containsKey(Integer.valueOf(message.getId()))) {
					progressHolders.remove(Integer.valueOf(message.getId()));
				}
			}

			@Override
			public void onError(CMMessage message, String error) {
				ContentValues values = new ContentValues();
				values.put("status", ContactContants.MESSAGE_STATUS.FAILDED);
				getContentResolver().update(Chat.CONTENT_URI, values, "message_id=?", new String[] { String.valueOf(message.getId()) });
			}

			@Override
			public void onProgress(CMMessage message, int progress) {
				if (progressHolders.containsKey(Integer.valueOf(message.getId()))) {
					ProgressHolder holder = progressHolders.get(Integer.valueOf(message.getId()));
					// A progress of -1 leaves the text unchanged, and at 100 the text is hidden.
					if (progress != -1) {
						holder.progressText.setText(progress + "%");
					}
					if (progress == 100) {
						holder.progressText.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Maps content type 1 to the picture flag, 2 to audio and 6 to file; any other value, 0
	 * included, gives the text flag.
	 */
	private int convertType(int type) {
		switch (type) {
		case 1:
			return ContactContants.TRANSMIT_TYPE.SEND_PIC;
		case 2:
			return ContactContants.TRANSMIT_TYPE.SEND_AUDIO;
		case 6:
			return ContactContants.TRANSMIT_TYPE.SEND_FILE;
		}
		return ContactContants.TRANSMIT_TYPE.SEND_TEXT;
	}

	/**
	 * Creates the recording dialog and looks up its icon and tip views on first use only, then
	 * shows it. Type 0 sets the first volume icon and one tip, type 1 the forbid icon and another
	 * tip; any other type leaves icon and text as they were. recordCancelShown is true only for
	 * type 1.
	 */
	void showRecordHint(int type) {
		if (recordDialog == null) {
			recordDialog = new Dialog(this, R.style.Dialog);
			recordDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			recordDialog.setContentView(R.layout.dialog_voice_record);
			volumeImage = (ImageView) recordDialog.findViewById(R.id.iv_dialog_microphone);
			recordTipText = (TextView) recordDialog.findViewById(R.id.tv_dialog_tips_up_cancel);
		}
		switch (type) {
		case 0:
			volumeImage.setImageResource(R.drawable.ic_volume_1);
			recordTipText.setText("\u677e\u5f00\u624b\u6307\u53ef\u53d6\u6d88\u5f55\u97f3");
			break;
		case 1:
			volumeImage.setImageResource(R.drawable.ic_microphone_forbid);
			recordTipText.setText("\u5411\u4e0a\u6ed1\u52a8\u53ef\u53d6\u6d88\u5f55\u97f3");
			break;
		}
		recordCancelShown = type == 1;
		recordTipText.setTextSize(14);
		recordTipText.setTextColor(Color.parseColor("#FFFFFF"));
		recordDialog.show();
	}

	/**
	 * volumeImage exists only once showRecordHint has run. Maps volumeLevel to 14 icons: up to 600
	 * is icon 1, then steps of 400, 200, 1000 and 2000, so 700 gives icon 2, 2500 gives icon 8 and
	 * anything above 12000 gives icon 14. A NaN level matches no branch and leaves the icon
	 * unchanged.
	 */
	final void updateVolumeImage() {
		if (volumeLevel <= 600) {
			volumeImage.setImageResource(R.drawable.ic_volume_1);
		} else if (volumeLevel > 600 && volumeLevel <= 1000) {
			volumeImage.setImageResource(R.drawable.ic_volume_2);
		} else if (volumeLevel > 1000 && volumeLevel <= 1200) {
			volumeImage.setImageResource(R.drawable.ic_volume_3);
		} else if (volumeLevel > 1200 && volumeLevel <= 1400) {
			volumeImage.setImageResource(R.drawable.ic_volume_4);
		} else if (volumeLevel > 1400 && volumeLevel <= 1600) {
			volumeImage.setImageResource(R.drawable.ic_volume_5);
		} else if (volumeLevel > 1600 && volumeLevel <= 1800) {
			volumeImage.setImageResource(R.drawable.ic_volume_6);
		} else if (volumeLevel > 1800 && volumeLevel <= 2000) {
			volumeImage.setImageResource(R.drawable.ic_volume_7);
		} else if (volumeLevel > 2000 && volumeLevel <= 3000) {
			volumeImage.setImageResource(R.drawable.ic_volume_8);
		} else if (volumeLevel > 3000 && volumeLevel <= 4000) {
			volumeImage.setImageResource(R.drawable.ic_volume_9);
		} else if (volumeLevel > 4000 && volumeLevel <= 6000) {
			volumeImage.setImageResource(R.drawable.ic_volume_10);
		} else if (volumeLevel > 6000 && volumeLevel <= 8000) {
			volumeImage.setImageResource(R.drawable.ic_volume_11);
		} else if (volumeLevel > 8000 && volumeLevel <= 10000) {
			volumeImage.setImageResource(R.drawable.ic_volume_12);
		} else if (volumeLevel > 10000 && volumeLevel <= 12000) {
			volumeImage.setImageResource(R.drawable.ic_volume_13);
		} else if (volumeLevel > 12000) {
			volumeImage.setImageResource(R.drawable.ic_volume_14);
		}
	}

	/**
	 * Read by sendMessage for type 2 sends, whole in the SDK body and times ten in the stored row.
	 */
	float audioLength = 0;
	double volumeLevel = 0;
	Thread recordThread;
	/** The recording hint shows that letting go cancels: the volume is not drawn over it. */
	boolean recordCancelShown;

	int counter = 0;
	/**
	 * Closed and cleared in onDestroy if still open.
	 */
	Cursor cursor;
	/**
	 * Holds one path at a time, the camera target or the picked photo, which is then passed to the
	 * preview screen.
	 */
	private ArrayList<String> imagePaths = null;

	/**
	 * Request code 0 is the camera, 1 a gallery pick and 2 the preview screen. Codes 0 and 1 end
	 * by opening PhotoPreViewActivity with imagePaths; code 2 sends the returned filePath as an
	 * image message. Results other than RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {

			String[] proj = { MediaStore.Images.Media.DATA };
			String path = null;
			switch (requestCode) {
			// The camera wrote to the path onClick put in imagePaths, so nothing is read here
			// before the preview opens.
			case 0:
				break;
			case 1:
				if (data != null) {
					Uri image = data.getData();
					String column = proj[0];

					Cursor cursor = null;

					try {
						// The picked URI is resolved to a file path through the MediaStore DATA
						// column, and the cursor is closed in finally even if the lookup throws.
						cursor = getContentResolver().query(image, proj, null, null, null);
						if (imagePaths == null) {
							imagePaths = new ArrayList<String>();
						} else {
							imagePaths.clear();
						}
						int index = cursor.getColumnIndexOrThrow(column);
						cursor.moveToFirst();
						path = cursor.getString(index);
						imagePaths.add(path);
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
				break;
			case 2:
				if (data != null) {
					String filePath = data.getStringExtra("filePath");
					// The current time in milliseconds, cast to int, is the message id; the cast
					// keeps only its low 32 bits.
					sendMessage((int) new Date().getTime(), 1, null, filePath, false);
				}
				// Returns so the preview screen is not opened again.
				return;
			default:
				return;
			}

			startActivityForResult(new Intent(this, PhotoPreViewActivity.class).putExtra("url", imagePaths), 2);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.head_btn_back:
			finish();
			break;
		case R.id.img_im_chat_call:
			Device.call(this, chatAddress);
			break;
		case R.id.img_im_chat_settings:
			// Group chats open the group settings screen and single chats the contact screen; both
			// are given the name and address.
			startActivity(new Intent(this, IMMutliChatSettingsActivity.class).putExtra("name", chatName).putExtra("address", chatAddress));
			break;
		case R.id.img_im_chat_add_to_contact:
			startActivity(new Intent(this, IMChatSettingsActivity.class).putExtra("name", chatName).putExtra("address", chatAddress));
			break;

		case R.id.btn_im_chat_send_message:
			sendMessage((int) new Date().getTime(), 0, inputEdit.getText().toString(), null, false);
			break;

		case R.id.img_im_chat_add_photo:
			// The more panel and the emoji panel are shown one at a time: opening one hides the
			// soft keyboard and the other panel.
			if (morePanel.getVisibility() == View.GONE) {
				Device.hideSoftInputFromWindow(this);
				morePanel.setVisibility(View.VISIBLE);
				if (emojiPanel.getVisibility() == View.VISIBLE) {
					emojiPanel.setVisibility(View.GONE);
				}
			} else {
				morePanel.setVisibility(View.GONE);
			}
			break;

		// 拍照
		case R.id.img_im_chat_add_from_camera:
			if (imagePaths == null) {
				imagePaths = new ArrayList<String>();
			} else {
				imagePaths.clear();
			}

			// The photo target is a new file under PIC_PATH named from Util.getDate(); its folder
			// is created first so the camera can write there.
			imagePaths.add(ContactContants.PIC_PATH + Util.getDate() + ".jpg");
			File file = new File(ContactContants.PIC_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
									.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePaths.get(0)))), 0);
			break;

		// 从相册选取照片
		case R.id.img_im_chat_add_from_picture:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
			break;

		case R.id.img_im_chat_emoji:
			if (emojiPanel.getVisibility() == View.GONE) {
				Device.hideSoftInputFromWindow(this);
				emojiPanel.setVisibility(View.VISIBLE);
				if (morePanel.getVisibility() == View.VISIBLE) {
					morePanel.setVisibility(View.GONE);
				}
			} else {
				emojiPanel.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys match onCreate's restore branch; the type is saved under chatType, while the
		// intent uses type.
		outState.putString("address", chatAddress);
		outState.putString("name", chatName);
		outState.putInt("chatType", chatType);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// Unregisters the observer from onCreate, releases the held cursor and the adapter's
		// cursor, and stops recording and playback.
		getContentResolver().unregisterContentObserver(groupNameObserver);
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			cursor = null;
		}
		if (messageAdapter != null) {
			messageAdapter.changeCursor(null);
		}
		isRecording = false;
		if (recorder != null) {
			recorder.stop();
			recorder.stopPlaying();
		}
		super.onDestroy();
	}
}
