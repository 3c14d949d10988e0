/*
 * Edits the caller-display settings: three toggles write straight to the CallerDisplay config, and
 * a company-picker dialog lists companies from an async query. The dialog is built once on first
 * open and reused, and each open starts a new query through the ProviderHandler created in
 * onCreate. onCreate also starts a query for the currently saved default company.
 */
package com.cmcc.jx.ict.contact.more;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.ContactConfig.CallerDisplay;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;

public class CallerDisplaySettingsActivity extends BaseActivity implements
		View.OnClickListener {
	ListView companyListView;
	TextView titleView;
	private ProviderHandler providerHandler;
	Dialog companyDialog = null;

	/**
	 * Toggles start from the stored config so the screen shows the current settings.
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_toolbar_title);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.layout_select_company).setOnClickListener(this);
		findViewById(R.id.toggle_btn_enable).setOnClickListener(this);
		findViewById(R.id.toggle_btn_show_mobile_number).setOnClickListener(
				this);
		findViewById(R.id.toggle_btn_show_short_number).setOnClickListener(
				this);

		ToggleButton tb = (ToggleButton) findViewById(R.id.toggle_btn_enable);
		tb.setChecked(CallerDisplay.isEnable());
		tb = (ToggleButton) findViewById(R.id.toggle_btn_show_mobile_number);
		tb.setChecked(CallerDisplay.IsMobileShowEnable());
		tb = (ToggleButton) findViewById(R.id.toggle_btn_show_short_number);
		tb.setChecked(CallerDisplay.IsShortShowEnable());

		// The default company label is shown only while caller display is enabled.
		findViewById(R.id.tv_default_company).setVisibility(
				CallerDisplay.isEnable() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.layout_select_company:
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
						.setOnItemClickListener(new CompanyItemClickListener(
								this));
			}
			// The list is queried again on each open, so it reflects any changed company data.
			providerHandler.asyncQueryCompany();
			companyDialog.show();
			break;
		case R.id.toggle_btn_enable:
			boolean isChecked = ((ToggleButton) v).isChecked();
			CallerDisplay.setEnable(isChecked);
			// Reads the setting back from CallerDisplay so the label follows the stored value.
			findViewById(R.id.tv_default_company).setVisibility(
					CallerDisplay.isEnable() ? View.VISIBLE : View.GONE);
			break;
		case R.id.toggle_btn_show_mobile_number:
			CallerDisplay.setMobileShowEnable(((ToggleButton) v).isChecked());
			break;
		case R.id.toggle_btn_show_short_number:
			CallerDisplay.setShortShowEnable(((ToggleButton) v).isChecked());
			break;
		// The exit button belongs to the dialog, which exists by the time it can be clicked.
		case R.id.btn_exit:
			companyDialog.dismiss();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caller_display_settings);
		initViews();
		// The handler is created after initViews but before any click can reach onClick, which
		// uses it.
		providerHandler = new ProviderHandler(new CallerDisplayQueryHandler(
				this, getContentResolver()));
		providerHandler.asyncQueryCompanyByCompanyID(CallerDisplay.getDefaultCompanyID());
	}
}
