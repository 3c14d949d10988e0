/*
 * Edits data-sync settings: a toggle writes to the DataSync config, and a company-picker dialog
 * lists companies from an async query. The dialog is built once on first open and reused, and each
 * open starts a new ProviderHandler with a DataSyncQueryHandler to fill it.
 */
package com.cmcc.jx.ict.contact.more;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.ContactConfig.DataSync;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;

public class DataSyncSettingsActivity extends BaseActivity implements
		View.OnClickListener {
	ListView companyListView;
	Dialog companyDialog = null;
	Dialog syncDialog = null;

	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.toggle_btn_enable).setOnClickListener(this);
		findViewById(R.id.layout_select_sync_company).setOnClickListener(this);
		ToggleButton tb = (ToggleButton) findViewById(R.id.toggle_btn_enable);
		// The toggle starts from the stored DataSync value.
		tb.setChecked(DataSync.isEnable());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.toggle_btn_enable:
			DataSync.setEnable(((ToggleButton) v).isChecked());
			break;
		case R.id.layout_select_sync_company:
			// Built and wired once; later opens only re-query and show it.
			if (companyDialog == null) {
				companyDialog = new Dialog(this, R.style.company_dialog);
				companyDialog.setContentView(R.layout.dialog_company_item);
				companyDialog.setCancelable(true);

				companyListView = (ListView) companyDialog
						.findViewById(R.id.lv_company_list);
				companyDialog.findViewById(R.id.btn_exit).setOnClickListener(
						this);

				TextView titleView = (TextView) companyDialog
						.findViewById(R.id.tv_dialog_title);
				titleView.setText("选择集团");

				companyListView
						.setOnItemClickListener(new SyncCompanyItemClickListener(
								this));
			}
			// A new handler is made on every open, unlike the caller-display screen, which keeps
			// one.
			ProviderHandler providerHandler = new ProviderHandler(
					new DataSyncQueryHandler(this, this.getContentResolver()));
			providerHandler.asyncQueryCompany();
			companyDialog.show();
			break;
		case R.id.btn_exit:
			companyDialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_synchronize);
		initViews();
	}
}
