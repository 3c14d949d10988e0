/*
 * Applies a login result to the mailbox fragment's views on the UI thread. Success swaps the login
 * form for the mail list and starts a refresh. Either failure shows a toast, puts the saved
 * address back in the input and returns to the login form.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.view.View;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.ContactConfig.User;
import com.cmcc.jx.ict.contact.ContactContants.MAILBOX_LOGIN_STATUS;

class LoginStatusHandler implements LoginStatusListener {

	final	MailBoxFragment	fragment;	

	LoginStatusHandler( MailBoxFragment fragment ) {
		this.fragment	= fragment;
	}
	
	@Override
	public void onLoginStatus(MAILBOX_LOGIN_STATUS status) {
		switch ( status ){
		// The form's visibility is read before it is hidden below. A visible form means the user
		// just typed credentials, which are then saved to the config; a login that reused saved
		// credentials skips the save.
		case SUCCESS :
			//登陆成功，显示邮件列表
			if ( fragment.loginLayout.getVisibility()==View.VISIBLE ) {
				//用户未登录邮箱情况下，保存用户名和密码
				User.setEmailPassword(fragment.passwordInput.getText().toString());
				User.setEmail(fragment.emailInput.getText().toString());
			}
			fragment.loginLayout.setVisibility(View.GONE);
			fragment.mailLayout.setVisibility(View.VISIBLE);
			if ( fragment.clearButton.getVisibility()==View.GONE ) {
				fragment.clearButton.setVisibility(View.VISIBLE);
			}
			fragment.mailList.startRefresh();
			break ;
		case FAILED:
			//账号或者密码错误
			Toast.makeText(fragment.getActivity(), "账号或者密码错误！请重新输入", Toast.LENGTH_LONG).show();
			fragment.emailInput.setText(User.getEmail());
			fragment.mailLayout.setVisibility(View.GONE);
			fragment.loginLayout.setVisibility(View.VISIBLE);
			break ;
		case AUTH_FAILED:
			//登陆失败
			Toast.makeText(fragment.getActivity(), "登录失败！", Toast.LENGTH_LONG).show();
			fragment.emailInput.setText(User.getEmail());
			fragment.mailLayout.setVisibility(View.GONE);
			fragment.loginLayout.setVisibility(View.VISIBLE);
			break ;
		}
	}

}
