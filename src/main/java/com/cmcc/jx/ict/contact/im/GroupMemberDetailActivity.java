/*
 * Shows one group member's name and number, taken from the intent extras, and acts on them. A
 * single onClick switches on the view id for back, call, SMS and one-to-one chat. Every action
 * uses the address as given.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.util.Util;

/**
 * 群成员详情：extras "address"（成员手机号）与 "name"。可打电话、发短信或发起单聊。
 */
public class GroupMemberDetailActivity extends BaseActivity implements OnClickListener {

	String address;
	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_detail);
		address = getIntent().getStringExtra("address");
		name = getIntent().getStringExtra("name");
		((TextView) findViewById(R.id.member_name)).setText(name);
		((TextView) findViewById(R.id.member_mobile)).setText(address);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.member_call).setOnClickListener(this);
		findViewById(R.id.member_sms).setOnClickListener(this);
		findViewById(R.id.member_chat).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.member_call:
			// The number is passed unchanged to Util.Device.call.
			Util.Device.call(this, address);
			break;
		case R.id.member_sms:
			// An "smsto:" URI opens the SMS composer addressed to the member, with no body.
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + address)));
			break;
		case R.id.member_chat:
			// 与该成员单聊
			startActivity(new Intent(this, IMChatActivity.class).putExtra("address", address)
					.putExtra("name", name).putExtra("type", ContactContants.CHAT_TYPE.SINGLE_CHAT));
			break;
		}
	}
}
