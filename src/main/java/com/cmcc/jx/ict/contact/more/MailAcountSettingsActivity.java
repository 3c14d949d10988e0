/*
 * Shows settings for one mail account whose address arrives under the extra key "eamil" and is
 * saved under the same key across recreation. Deleting the account shows a progress dialog and
 * starts an asynchronous delete through a ProviderHandler built around MailAccountDeleteHandler. A
 * lazily built popup lets the user pick a sync size of 10, 20 or 30, which is stored in
 * ContactConfig.Mail and shown on the setting row.
 */
package com.cmcc.jx.ict.contact.more;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.ContactConfig;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;

public class MailAcountSettingsActivity extends BaseActivity implements OnClickListener{
	
	private PopupWindow sizePopup;
	
	Dialog progressDialog;
	
	private ProviderHandler providerHandler;
	
	private String email;
	
	private void bindClickListeners(){
		findViewById(R.id.header_left).setOnClickListener(this);
		findViewById(R.id.mail_settings_delete_acount).setOnClickListener(this);
		findViewById(R.id.mail_setting_sync_size).setOnClickListener(this);
	}
	
	private void deleteAccount(){
		// The dialog is kept in a package-visible field, and nothing in this class dismisses it.
		progressDialog = ProgressDialog.show(this, "", "正在删除..");
		providerHandler.asyncDeleteMailByAcount(email);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.header_left:
				finish();
				break;
			case R.id.mail_settings_delete_acount:
				deleteAccount();
				break;
			case R.id.mail_setting_sync_size:
				// The popup is inflated once and reused; its three options call back into this
				// onClick.
				if(sizePopup == null){
					View popupContent = getLayoutInflater().inflate(R.layout.popup_sms_settings, null);
					sizePopup = new PopupWindow(popupContent,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// A background drawable, together with the outside-touchable and focusable
					// settings, lets a touch outside or the back key dismiss the popup.
					sizePopup.setBackgroundDrawable(new BitmapDrawable());
					sizePopup.setOutsideTouchable(true);
					sizePopup.setFocusable(true);
					
					popupContent.findViewById(R.id.popup_type_ten).setOnClickListener(this);
					popupContent.findViewById(R.id.popup_type_twenty).setOnClickListener(this);
					popupContent.findViewById(R.id.popup_type_thirty).setOnClickListener(this);
				}
				sizePopup.showAsDropDown(view);
				break;
			case R.id.popup_type_ten:
				((TextView)findViewById(R.id.mail_setting_sync_size)).setText("10");
				ContactConfig.Mail.setUpdateSizeLimit(10);
				sizePopup.dismiss();
				break;
			case R.id.popup_type_twenty:
				((TextView)findViewById(R.id.mail_setting_sync_size)).setText("20");
				ContactConfig.Mail.setUpdateSizeLimit(20);
				sizePopup.dismiss();
				break;
			case R.id.popup_type_thirty:
				((TextView)findViewById(R.id.mail_setting_sync_size)).setText("30");
				ContactConfig.Mail.setUpdateSizeLimit(30);
				sizePopup.dismiss();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key spelling "eamil" must match what the launching intent uses, or email stays null.
		if(savedInstanceState == null){
			email = getIntent().getStringExtra("eamil");
		}else{
			email = savedInstanceState.getString("eamil");
		}
		setContentView(R.layout.mail_settings_account);
		bindClickListeners();
		providerHandler = new ProviderHandler(new MailAccountDeleteHandler(this, getContentResolver()));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("eamil", email);
		super.onSaveInstanceState(outState);
	}
	
}
