/*
 * Shows one employee's card and the actions for it. onCreate reads the contact id and list
 * position from the intent, or from saved state after recreation. It then starts an asynchronous
 * detail query through DetailQueryHandler and registers DetailContentObserver. bindCursor fills
 * the card from a result row. Clicks dial a shown number, open mail or chat, save a device
 * contact, or toggle the favourite flag through ProviderHandler. onSaveInstanceState keeps the id
 * and position, and onDestroy closes the cursor field and unregisters the observer.
 */
package com.cmcc.jx.ict.contact.contact;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.im.IMChatActivity;
import com.cmcc.jx.ict.contact.mailbox.MailSendActivity;
import com.cmcc.jx.ict.contact.provider.Contact;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;
import com.cmcc.jx.ict.contact.util.Util;

public class ContactDetailActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Exactly seven drawables; onCreate indexes them with position % 7, so the count here and that
	 * modulus must change together.
	 */
	private final static int[] backgrounds = {
		R.drawable.contacts_detail_background1,
		R.drawable.contacts_detail_background2,
		R.drawable.contacts_detail_background3,
		R.drawable.contacts_detail_background4,
		R.drawable.contacts_detail_background5,
		R.drawable.contacts_detail_background6,
		R.drawable.contacts_detail_background7,
	};
	
	private int position;//用于选择背景
	private String contactId;
	/**
	 * Holds the imvaild column value: "1" means favourite on. It stays "0" until bindCursor runs.
	 */
	private String imValid = "0";
	/**
	 * The person's mobile, their chat address, kept even when the card does not show it.
	 */
	private String mobile;

	private ProviderHandler providerHandler;
	
	private ImageView favoriteIcon;
	private TextView surnameView,nameView,postView,departmentView,mobileView,shortView,homeView,emailView;
	private LinearLayout mobileRow,shortRow,homeRow,emailRow,rootLayout;
	
	Cursor cursor;
	private DetailContentObserver observer;

	ScrollView scrollView;
	
	private void initViews(){
		findViewById(R.id.back).setOnClickListener(this);
		
		scrollView = (ScrollView) findViewById(R.id.contact_detail);
		
		favoriteIcon = (ImageView) findViewById(R.id.contact_favorite);
		rootLayout = (LinearLayout) findViewById(R.id.contact_detail_root);
		
		mobileRow = (LinearLayout) findViewById(R.id.telephone);
		shortRow = (LinearLayout) findViewById(R.id.short_number);
		homeRow = (LinearLayout) findViewById(R.id.office_telephone);
		emailRow = (LinearLayout) findViewById(R.id.email);
		
		surnameView = (TextView) findViewById(R.id.surname);
		nameView = (TextView) findViewById(R.id.name);
		departmentView = (TextView) findViewById(R.id.department);
		postView = (TextView) findViewById(R.id.post);
		mobileView = (TextView) findViewById(R.id.telephone_number);
		shortView = (TextView) findViewById(R.id.short_number_value);
		homeView = (TextView) findViewById(R.id.office_telephone_number);
		emailView = (TextView) findViewById(R.id.email_value);
		
		findViewById(R.id.send_message).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.contact_favorite).setOnClickListener(this);
		mobileRow.setOnClickListener(this);
		shortRow.setOnClickListener(this);
		homeRow.setOnClickListener(this);
		emailRow.setOnClickListener(this);
	}
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.contact_detail);
		
		initViews();
		
		// A fresh launch reads the intent extras. A recreated activity reads the keys written in
		// onSaveInstanceState, where the id is stored under "id" rather than "contact_id".
		if(savedInstanceState==null) {
			contactId = getIntent().getStringExtra("contact_id");
			position = getIntent().getIntExtra("position", 0);
		} else {
			contactId = savedInstanceState.getString("id");
			position = savedInstanceState.getInt("position");
		}
		
		providerHandler = new ProviderHandler(new DetailQueryHandler(this,getContentResolver()));
		providerHandler.asyncQueryEmployeeDetailByContactID(contactId);
		
		// The observer is registered with descendants on, so any change under the employee URI
		// notifies DetailContentObserver until onDestroy unregisters it.
		observer = new DetailContentObserver(this);
		getContentResolver().registerContentObserver(Contact.CONTENT_EMPLOYEE_URI, true, observer);
		
		// Example: position 9 gives 9 % 7 = 2, the third background, so neighbouring list rows get
		// different cards.
		rootLayout.setBackgroundResource(backgrounds[((position)%7)]);
	};
	
	/**
	 * Expects the cursor already moved to a row. Each optional row is hidden with GONE when its
	 * value is null or blank.
	 */
	final void bindCursor(Cursor cursor){
				
		//将对应数据填充至当前view中
		nameView.setText(cursor.getString(cursor.getColumnIndex("contact_name")));
		// The surname view shows the name without its first character.
		surnameView.setText(cursor.getString(cursor.getColumnIndex("contact_name")).substring(1));
		String departmentName = cursor
				.getString(cursor.getColumnIndex("department_name"));
		if (departmentName != null && !TextUtils.isEmpty(departmentName.trim())) {
			departmentView.setText(departmentName);
		} else {
			departmentView.setVisibility(View.GONE);
		}

		String postString = cursor.getString(cursor
				.getColumnIndex("post"));
		if (postString != null && !TextUtils.isEmpty(postString.trim())) {
			postView.setText(postString);
		} else {
			postView.setVisibility(View.GONE);
		}

		String mobileString = cursor.getString(cursor
				.getColumnIndex("mobile"));
		mobile = mobileString;
		// The mobile row needs both a non-blank number and mobile_isdisplay equal to "1".
		if (mobileString != null
				&& !TextUtils.isEmpty(mobileString.trim())
				&& "1".equals(cursor.getString(
						cursor.getColumnIndex("mobile_isdisplay")))) {
			mobileView.setText(mobileString);
		} else {
			mobileRow.setVisibility(View.GONE);
		}

		String shortString = cursor.getString(cursor
				.getColumnIndex("short"));
		// The short-number row is also hidden when the value equals ContactContants.DEFAULT_SHORT.
		if (shortString != null && !TextUtils.isEmpty(shortString.trim())
				&& !shortString.equals(ContactContants.DEFAULT_SHORT)) {
			shortView.setText(shortString);
		} else {
			shortRow.setVisibility(View.GONE);
		}
		
		String homeString = cursor.getString(cursor
				.getColumnIndex("home"));
		if (homeString != null && !TextUtils.isEmpty(homeString.trim())) {
			homeView.setText(homeString);
		} else {
			homeRow.setVisibility(View.GONE);
		}
		
		String emailString = cursor.getString(cursor
				.getColumnIndex("email"));
		if (emailString != null && !TextUtils.isEmpty(emailString.trim())) {
			emailView.setText(emailString);
		} else {
			emailRow.setVisibility(View.GONE);
		}
		
		// Unlike the other columns, this one uses getColumnIndexOrThrow, so a cursor without
		// imvaild throws IllegalArgumentException.
		imValid = cursor.getString(cursor
				.getColumnIndexOrThrow("imvaild"));
		if (imValid!=null&&imValid.equals("1")) {
			favoriteIcon.setImageResource(R.drawable.contact_favorite_on);
		} else {
			favoriteIcon.setImageResource(R.drawable.contact_favorite_off);
		}
	};
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.telephone:
			// Dialing uses the text in the view, which is only set when the row is shown.
			Util.Device.call(this,mobileView.getText().toString());
			break;
		case R.id.short_number:
			Util.Device.call(this,shortView.getText().toString());
			break;
		case R.id.office_telephone:
			Util.Device.call(this,homeView.getText().toString());
			break;
		case R.id.email:
			// The address goes under the extra key "eamil", which the receiving activity must read
			// by that exact name.
			startActivity(new Intent(this, MailSendActivity.class).putExtra("eamil", emailView.getText().toString()).putExtra("name", nameView.getText().toString()));
			break;
		case R.id.send_message:
			// Chat uses the mobile field, not mobileView, so it still has the number when the
			// mobile row is hidden.
			startActivity(new Intent(this, IMChatActivity.class)
										.putExtra("address", mobile)
										.putExtra("name", nameView.getText().toString())
										.putExtra("type", 0));
			break;
		case R.id.share:
			// Saves from the views' text, so a hidden row contributes whatever text its view
			// holds, not the mobile field.
			Util.Device.saveContact(this,
					nameView.getText().toString(), mobileView.getText().toString(),
					shortView.getText().toString(), emailView.getText().toString());
			break;
		case R.id.contact_favorite:
			// Sends the opposite of the current flag: "1" becomes "0", and anything else,
			// including null, becomes "1".
			providerHandler.asyncUpdateCommonContactState("1".equals(imValid)?"0":"1", contactId);
			break;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("id", contactId);
		outState.putInt("position", position);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		// Closes the cursor field only if one is held and still open.
		if (cursor!=null&&!cursor.isClosed()) {
			cursor.close();
			cursor = null;
		}
		// Pairs with the registration in onCreate, so the observer does not outlive the activity.
		getContentResolver().unregisterContentObserver(observer);
		super.onDestroy();
	}
	
}
