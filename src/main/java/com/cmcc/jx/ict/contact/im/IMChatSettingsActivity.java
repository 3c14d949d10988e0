/*
 * Settings screen for a single chat: it shows the address and name it was opened with, asks the
 * provider whether that address is blocked, and lets the user toggle the block or clear the stored
 * messages for the address. All provider work goes through a ProviderHandler built on
 * ChatSettingsQueryHandler, and address and name survive recreation through onSaveInstanceState.
 */
package com.cmcc.jx.ict.contact.im;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;

/**
 * 单聊设置Activity
 */
public class IMChatSettingsActivity extends Activity implements OnClickListener {

	private ProviderHandler providerHandler;
	private String chatAddress;
	private String chatName;

	private void bindListeners() {
		findViewById(R.id.head_btn_back).setOnClickListener(this);
		findViewById(R.id.img_im_chat_settings_main_to_public_contact).setOnClickListener(this);
		findViewById(R.id.tb_im_chat_settings_main_block).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_btn_back:
			finish();
			break;
		// 加入黑名单
		case R.id.tb_im_chat_settings_main_block:
			// The toggle's checked state after the click selects inserting or deleting the block
			// entry for this address.
			ToggleButton toggleButton = (ToggleButton) v;
			if (toggleButton.isChecked()) {
				providerHandler.asyncInsertIntoBlockByAddress(chatAddress);
			} else {
				providerHandler.asyncDeleteBlockByAddress(chatAddress);
			}
			break;
		// 清空消息记录
		case R.id.img_im_chat_settings_main_to_public_contact:
			// Deletes the stored chat messages for this address through the provider handler.
			providerHandler.asyncDeleteChatMessageByAddress(chatAddress);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_chat_settings);
		bindListeners();
		providerHandler = new ProviderHandler(new ChatSettingsQueryHandler(this, getContentResolver()));

		// Each extra is read only when present, so a missing one leaves its field null; a
		// recreated screen reads the saved keys instead.
		if (savedInstanceState == null) {
			if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("address")) {
				chatAddress = getIntent().getStringExtra("address");
			}
			if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("name")) {
				chatName = getIntent().getStringExtra("name");
			}
		} else {
			chatAddress = savedInstanceState.getString("address");
			chatName = savedInstanceState.getString("name");
		}

		TextView addressText = (TextView) findViewById(R.id.tv_im_chat_settings_main_phone);
		addressText.setText(chatAddress);
		// The blocked state is queried on every create, after recreation as well, with whatever
		// address was found.
		providerHandler.asyncQueryIsBlockedByAddress(chatAddress);
		TextView nameText = (TextView) findViewById(R.id.tv_im_chat_settings_main_name);
		nameText.setText(chatName);
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		state.putString("address", chatAddress);
		state.putString("name", chatName);
		super.onSaveInstanceState(state);
	}

}
