/*
 * Settings tab that shows the user's name, mobile number, SMS priority and logon state from
 * ContactConfig, and routes its clicks through one onClick. Row taps open other settings
 * activities or lazily built dialogs. The SMS dialog writes the priority; the password dialog
 * validates input and sends addPassword through AuthUtil with IMEI and IMSI; the confirm dialog
 * checks the typed password against the stored one before turning logon on. The logon toggle is
 * set explicitly in each branch rather than left as the click leaves it.
 */
package com.cmcc.jx.ict.contact.more;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cmcc.jx.ict.contact.ContactConfig;
import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.auth.AuthAccountActivity;
import com.cmcc.jx.ict.contact.auth.AuthUtil;
import com.cmcc.jx.ict.contact.util.Util;

public class MoreFragment extends Fragment implements OnClickListener{
	
	private TextView nameView,mobileView,smsPriorityView;
	
	private Dialog smsDialog;
	
	/**
	 * Assigned only when the password dialog is first built.
	 */
	Button codeButton;
	
	ToggleButton logonToggle;
	
	/**
	 * Built with this fragment, 60000 and 1000, once per fragment instance.
	 */
	CountDownTimer countDownTimer = new MoreCountDownTimer(this, 60000, 1000);
	
	Dialog passwordDialog;
	
	private Dialog logonDialog;
	
	private void bindViews(View view){
		nameView = (TextView)view.findViewById(R.id.more_me_name);
		mobileView = (TextView)view.findViewById(R.id.more_me_mobile);
		smsPriorityView = (TextView)view.findViewById(R.id.more_sms_priority_value);
		view.findViewById(R.id.more_me_layout).setOnClickListener(this);
		view.findViewById(R.id.more_about_us_layout).setOnClickListener(this);
		view.findViewById(R.id.more_caller_display_layout).setOnClickListener(this);
		view.findViewById(R.id.more_data_sync_layout).setOnClickListener(this);
		view.findViewById(R.id.more_sms_priority_layout).setOnClickListener(this);
		view.findViewById(R.id.more_restriction_layout).setOnClickListener(this);
		view.findViewById(R.id.more_share_layout).setOnClickListener(this);
		view.findViewById(R.id.more_mail_layout).setOnClickListener(this);
		logonToggle = (ToggleButton)view.findViewById(R.id.more_logon_toggle);
		logonToggle.setOnClickListener(this);
	}
	/**
	 * Asks AuthUtil for a message authentication code for the stored mobile number;
	 * MoreVerifyResponseListener and VerifyCodeErrorListener receive this fragment to handle the
	 * result.
	 */
	private void requestAuthCode(){
		AuthUtil.getInstance(getActivity()).getMessageAuthenticationCode(ContactConfig.User.getMobile(), new MoreVerifyResponseListener(this), new VerifyCodeErrorListener(this));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.more_me_layout:
				startActivity(new Intent(getActivity(), AppCategoryActivity.class));
				break;
			case R.id.more_caller_display_layout:
				startActivity(new Intent(getActivity(), CallerDisplaySettingsActivity.class));
				break;
			case R.id.more_sms_priority_layout:
				// Built once and reused; its three buttons route back into this onClick.
				if(smsDialog == null){
					smsDialog = new Dialog (getActivity(), R.style.menu_dialog);
					smsDialog.setContentView(R.layout.sms_mode_frame);
					smsDialog.setCancelable(true);
					smsDialog.setCanceledOnTouchOutside(true);
					
					smsDialog.findViewById(R.id.priority_mobile).setOnClickListener(this);
					smsDialog.findViewById(R.id.priority_imoss).setOnClickListener(this);
					smsDialog.findViewById(R.id.sms_mode_cancle).setOnClickListener(this);
				}
				smsDialog.show();
				break;
			case R.id.priority_mobile:
				// Writes the priority to ContactConfig and sets the label to the same text
				// onCreateView uses for MOBILE_FIRST.
				ContactConfig.SMS.setPriority(ContactContants.SMS_PRIORITY.MOBILE_FIRST);
				smsPriorityView.setText("手机长号优先");
				smsDialog.dismiss();
				break;
			case R.id.priority_imoss:
				ContactConfig.SMS.setPriority(ContactContants.SMS_PRIORITY.SHORT_FIRST);
				smsPriorityView.setText("集团短号优先");
				smsDialog.dismiss();
				break;
			case R.id.sms_mode_cancle:
				smsDialog.dismiss();
				break;
			case R.id.more_restriction_layout:
				startActivity(new Intent(getActivity(), AuthAccountActivity.class));
				break;
			case R.id.more_data_sync_layout:
				startActivity(new Intent(getActivity(), DataSyncSettingsActivity.class));
				break;
			case R.id.more_mail_layout:
				startActivity(new Intent(getActivity(), MailSettingsActivity.class));
				break;
			case R.id.more_logon_toggle:
				// A ToggleButton flips its checked state before onClick runs, so v.isChecked()
				// here is already the new state. When logon is not enabled, the password dialog is
				// shown and the toggle is kept checked.
				if(!ContactConfig.Auth.isLogonEnabled()){
					if(passwordDialog == null){
						passwordDialog = new Dialog (getActivity(), R.style.menu_dialog);
						passwordDialog.setContentView(R.layout.dialog_logon_password);
						passwordDialog.setCancelable(true);
						passwordDialog.setCanceledOnTouchOutside(true);
						
						passwordDialog.findViewById(R.id.dialog_logon_password_cancel_button).setOnClickListener(this);
						passwordDialog.findViewById(R.id.dialog_logon_password_ok_button).setOnClickListener(this);
						codeButton = (Button) passwordDialog.findViewById(R.id.dialog_logon_password_code_button);
						codeButton.setOnClickListener(this);
					}
					passwordDialog.show();
					((ToggleButton)v).setChecked(true);
				}else{
					// When the click has just turned the toggle on, it is set back off until the
					// confirm dialog's OK button verifies the password. A click that turned it off
					// disables logon at once, with no dialog.
					if(((ToggleButton)v).isChecked()){
						if(logonDialog == null){
							logonDialog = new Dialog (getActivity(), R.style.menu_dialog);
							logonDialog.setContentView(R.layout.dialog_logon_password_confirm);
							logonDialog.setCancelable(true);
							logonDialog.setCanceledOnTouchOutside(true);
							
							logonDialog.findViewById(R.id.dialog_logon_password_confirm_cancel_button).setOnClickListener(this);
							logonDialog.findViewById(R.id.dialog_logon_password_confirm_ok_button).setOnClickListener(this);
						}
						logonDialog.show();
						((ToggleButton)v).setChecked(false);
					}else{
						ContactConfig.Auth.setLogon(false);
					}
				}
				break;
			case R.id.dialog_logon_password_cancel_button:
				passwordDialog.dismiss();
				break;
			case R.id.dialog_logon_password_code_button:
				requestAuthCode();
				break;
			case R.id.dialog_logon_password_ok_button:
				String password = ((EditText)passwordDialog.findViewById(R.id.dialog_logon_password_input)).getText().toString();
				String passwordConfirm = ((EditText)passwordDialog.findViewById(R.id.det_logon_password_confirm_input)).getText().toString();
				String passwordCode = ((EditText)passwordDialog.findViewById(R.id.dialog_logon_password_auth_input)).getText().toString();
				// Checks run in order: code first, then both passwords non-blank after trim, then
				// exact equality. For example, code 1234 with passwords abc and abd passes the
				// first two checks and stops on the mismatch. The untrimmed password is what is
				// sent.
				if (TextUtils.isEmpty(passwordCode.trim()) && getActivity()!=null) {
					Toast.makeText(getActivity(), "请输入验证码!", Toast.LENGTH_LONG).show();
					break;
				}
				if ((TextUtils.isEmpty(password.trim())||TextUtils.isEmpty(passwordConfirm.trim())) && getActivity()!=null) {
					Toast.makeText(getActivity(), "请输入密码!", Toast.LENGTH_LONG).show();
					break;
				}
				if(!password.equals(passwordConfirm) && getActivity()!=null){
					Toast.makeText(getActivity(), "2次输入的密码不一致!", Toast.LENGTH_LONG).show();
					break;
				}
				// The result goes to MoreAuthListener; this branch neither dismisses
				// passwordDialog nor changes the toggle.
				AuthUtil.getInstance(getActivity()).addPassword(ContactConfig.User.getMobile(), password, passwordCode,Util.Device.getTelephoneIMEI(getActivity()),Util.Device.getTelephoneIMSI(getActivity()), new MoreAuthListener(this));
				break;
			case R.id.dialog_logon_password_confirm_cancel_button:
				// Cancelling leaves the toggle off, as it was set when the dialog was shown.
				logonDialog.dismiss();
				break;
			case R.id.dialog_logon_password_confirm_ok_button:
				String passwordInput = ((EditText)logonDialog.findViewById(R.id.det_logon_password_input)).getText().toString();
				if (TextUtils.isEmpty(passwordInput.trim()) && getActivity()!=null) {
					Toast.makeText(getActivity(), "请输入密码!", Toast.LENGTH_LONG).show();
					break;
				}
				// The typed text is compared exactly with the locally stored password. On a match
				// the dialog closes, the toggle is checked and logon is saved as on; otherwise the
				// field is cleared.
				if(passwordInput.equals(ContactConfig.User.getPassword())){
					logonDialog.dismiss();
					logonToggle.setChecked(true);
					ContactConfig.Auth.setLogon(true);
				}else{
					Toast.makeText(getActivity(),"您的密码不正确...", Toast.LENGTH_LONG).show();
					((EditText)logonDialog.findViewById(R.id.det_logon_password_input)).setText("");
				}
				break;
			case R.id.more_share_layout:
				startActivity(new Intent(getActivity(), ShareActivity.class));
				break;
			case R.id.more_about_us_layout:
				startActivity(new Intent(getActivity(), AboutUsActivity.class));
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_fragment, container, false);
		bindViews(view);
		nameView.setText(ContactConfig.User.getName());
		mobileView.setText(ContactConfig.User.getMobile());
		// Any priority other than MOBILE_FIRST shows the short-number label.
		smsPriorityView.setText(ContactConfig.SMS.getPriority() == ContactContants.SMS_PRIORITY.MOBILE_FIRST ? "手机长号优先" : "集团短号优先");
		// The toggle reflects isLogon, while the click handler branches on isLogonEnabled.
		logonToggle.setChecked(ContactConfig.Auth.isLogon());
		return view;
	}
	
}
