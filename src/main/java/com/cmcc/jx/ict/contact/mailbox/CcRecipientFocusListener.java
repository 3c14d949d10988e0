/*
 * Turns free-typed text in the Cc input into a chip in the Cc row plus an entry in
 * Selector.CC.mSelectedEmployees, both keyed by the address, so the row and the shared Cc map stay
 * in step.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.ContactApplication.Selector;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;
import com.cmcc.jx.ict.contact.util.Util;

/**
 * When the Cc field loses focus with text in it, a typed address not yet in the row becomes a
 * removable chip; text that is no address shows a toast.
 */
class CcRecipientFocusListener implements View.OnFocusChangeListener{
	
	final MailSendActivity sendActivity;
	
	CcRecipientFocusListener(MailSendActivity sendActivity) {
		this.sendActivity = sendActivity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText e = (EditText) v;
		String recipient = e.getText().toString();
		if(!android.text.TextUtils.isEmpty(recipient) && hasFocus == false){
			
			// An address already in the map is not added again, but the field is still cleared
			// below, so a duplicate is dropped without any message.
			if(Util.isEmail(recipient) && !Selector.CC.mSelectedEmployees.containsKey(recipient)){
				SimpleEmployee selEmp = new SimpleEmployee();
				selEmp.setEmail(recipient);
				selEmp.setName(recipient);
				selEmp.setId(recipient);
				
				View cc = sendActivity.getLayoutInflater().inflate(R.layout.contact_chip_normal_recipient, null);
				TextView receiver = (TextView) cc.findViewById(R.id.tv_name);
				ImageView btn = (ImageView) cc.findViewById(R.id.ib_remove);
				// The Cc listener passes 1 where the To listener passes 0.
				btn.setOnClickListener(new RemoveRecipientListener(sendActivity, cc, 1));
				receiver.setText(recipient);
				cc.setTag(recipient);// 固定用email作标记
				cc.setOnClickListener(new SelectItemListener(sendActivity));
				// Inserting at childCount - 1 keeps the row's last view last: with three children
				// the chip goes to index 2, with none to index 0.
				sendActivity.ccLayout.addView(cc, sendActivity.ccLayout.getChildCount() > 0 ? sendActivity.ccLayout.getChildCount() - 1
						: 0);
				
				// Id, name and email are all the typed address, since no contact record stands
				// behind it.
				Selector.CC.mSelectedEmployees.put(recipient, selEmp);
			}else if(!Util.isEmail(recipient)){
				Toast.makeText(sendActivity.getApplicationContext(), "请输入正确的邮件地址", Toast.LENGTH_LONG).show();
			}
			
			e.setText("");
		}
	}
}
