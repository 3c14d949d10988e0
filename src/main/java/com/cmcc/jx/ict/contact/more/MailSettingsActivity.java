/*
 * Lists mail accounts: after the back button and item-click listener are bound, it starts an
 * asynchronous account query whose results go to MailSettingsQueryHandler along with this
 * activity.
 */
package com.cmcc.jx.ict.contact.more;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;

public class MailSettingsActivity extends BaseActivity implements OnClickListener{
	
	ListView listView;
	
	private void initViews(){
		findViewById(R.id.header_left).setOnClickListener(this);
		listView = (ListView)findViewById(R.id.mail_settings_account_list);
		// Item taps go to MailItemClickListener, which is given this activity.
		listView.setOnItemClickListener(new MailItemClickListener(this));
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.header_left:
				finish();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_settings);
		initViews();
		// The query starts only after initViews, so listView already exists.
		new ProviderHandler(new MailSettingsQueryHandler(MailSettingsActivity.this,getContentResolver())).asyncQueryMailAcounts();
	}
	
}
