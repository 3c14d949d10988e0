/*
 * Shows the common-contacts list. The views are wired first so that commonList exists; then
 * ProviderHandler starts an asynchronous common-contact query whose results go to
 * ContactCommonQueryHandler. Row taps go to ContactItemClickListener and the back button to
 * FinishClickListener.
 */
package com.cmcc.jx.ict.contact.contact;

import android.os.Bundle;
import android.widget.ListView;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;

public class ContactCommonActivity extends BaseActivity{

	ListView commonList;
	
	private void initViews(){
		findViewById(R.id.back).setOnClickListener(new FinishClickListener(this));
		commonList = (ListView) findViewById(R.id.common_contact_list);
		commonList.setOnItemClickListener(new ContactItemClickListener(this));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.contact_common_list);
		
		initViews();
		
		ProviderHandler providerHandler = new ProviderHandler(new ContactCommonQueryHandler(this,getContentResolver()));
		providerHandler.asyncQueryCommonContact();
	}

}
