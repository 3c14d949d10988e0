/*
 * Lets the user review the members chosen in the shared Selector and confirm them as a group.
 * ConfirmAdapter lists the selection, and the add button opens ContactSelectActivity; a RESULT_OK
 * return reloads the adapter. The start button turns the selection into a mobile-to-name map. When
 * that map holds 3 to 100 numbers, it is returned to the caller under the extra "list" and
 * Selector is cleared. Back clears Selector without setting a result.
 */
package com.cmcc.jx.ict.contact.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.ContactApplication.Selector;
import com.cmcc.jx.ict.contact.ContactConfig.User;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;

import java.util.HashMap;

public class ContactConfirmActivity extends BaseActivity implements
		View.OnClickListener {

	private ConfirmAdapter adapter;
	private ListView memberList;
	private HashMap<String, String> selectedPhones = new HashMap<String, String>();

	/**
	 * The map is keyed by mobile number, so employees who share a number count once; blank numbers
	 * and the user's own mobile are skipped. Example: three selected employees, where two share a
	 * number and the third is the user, give a map of size 1, so the start button shows the toast.
	 */
	private HashMap<String, String> buildPhoneMap(
			HashMap<String, SimpleEmployee> employeeMap) {
		HashMap<String, String> phoneMap = new HashMap<String, String>();

		for (String contactID : employeeMap.keySet()) {
			SimpleEmployee employee = employeeMap.get(contactID);
			if (!TextUtils.isEmpty(employee.getMobile_no())
					&& !phoneMap.containsKey(employee.getMobile_no())
					&& !employee.getMobile_no().equals(User.getMobile())) {
				phoneMap.put(employee.getMobile_no(), employee.getName());
			}
		}

		return phoneMap;
	}

	private void initViews() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.start).setOnClickListener(this);
		findViewById(R.id.add).setOnClickListener(this);

		memberList = (ListView) findViewById(R.id.confirm_member_list);
		adapter = new ConfirmAdapter(this);
		memberList.setAdapter(adapter);
		memberList.setOnItemClickListener(new ConfirmItemClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK return reloads the list, whatever the request code.
		if (resultCode == RESULT_OK) {
			adapter.reloadEmployees();
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:
			startActivityForResult(new Intent(this, ContactSelectActivity.class),0);
			break;
		case R.id.back:
			Selector.clear();
			finish();
			break;
		case R.id.start:
			selectedPhones = buildPhoneMap(Selector.mSelectedEmployees);
			if (selectedPhones.size() >= 3 && selectedPhones.size() <= 100) {
				Intent intent = new Intent();
				intent.putExtra("list", selectedPhones);
				setResult(RESULT_OK, intent);
				Selector.clear();
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						"群成员人数应该在3-100人之间（去除自己）!",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_confirm);
		initViews();
	}
}
