/*
 * Lets the user drill from the company list into departments and tick contacts, keeping a
 * breadcrumb trail. Three parallel structures move in step: idStack holds the root "0", then the
 * company id, then department ids; titleStack holds each crumb's TextView; departmentContainer
 * holds the crumb views in the same order. Row taps push a level, the back key and breadcrumb taps
 * pop levels, and each change reloads the list through ProviderHandler, whose results come back
 * through SelectQueryHandler into setCursor. Selections live in ContactApplication.Selector.
 */
package com.cmcc.jx.ict.contact.contact;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.BaseActivity;
import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.contact.bean.Department;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;

import java.util.Stack;

public class ContactSelectActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	ProviderHandler providerHandler;
	private Cursor cursor;
	private Button confirmButton;
	private ListView listView;
	ContactSelectAdapter adapter;
	/**
	 * Index 0 is always the root "0" and index 1, when present, the chosen company; queries read
	 * the company from index 1.
	 */
	Stack<String> idStack = new Stack<String>();
	Stack<TextView> titleStack = new Stack<TextView>();
	LinearLayout departmentContainer;
	LinearLayout searchBar;

	private void initViews() {

		findViewById(R.id.topbar_back_btn).setOnClickListener(this);
		confirmButton = (Button)findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.common_list);
		adapter = new ContactSelectAdapter(this, this, cursor);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		departmentContainer = (LinearLayout) findViewById(R.id.department_name_container);
		searchBar = (LinearLayout) findViewById(R.id.search_bar);
		((EditText) findViewById(R.id.search_editText))
				.addTextChangedListener(new SelectSearchTextWatcher(this));
	}

	/**
	 * Called with each query result; the adapter redraws from the new cursor.
	 */
	void setCursor(Cursor cursor) {
		this.cursor = cursor;
		adapter.changeCursor(this.cursor);
	}

	/**
	 * 初始化各部门Item View
	 * 
	 * @param department
	 */
	private void addDepartmentView(final Department department) {
		View view = getLayoutInflater()
				.inflate(R.layout.department_name_item, null);
		ImageView arrowImageView = (ImageView) view
				.findViewById(R.id.common_branch);
		TextView textView = (TextView) view
				.findViewById(R.id.department_name_text);
		// The first crumb, the root, shows no arrow before it.
		if (idStack.size() == 1) {
			arrowImageView.setVisibility(View.GONE);
		} else {
			arrowImageView.setVisibility(View.VISIBLE);
		}
		textView.setText(department.getName());
		View layout = view
				.findViewById(R.id.department_name_container);
		// The crumb remembers its own index, so the caller must push the id before calling this
		// method; the view is inserted at that same index.
		layout.setOnClickListener(new BreadcrumbClickListener(this,
				idStack.size() - 1));
		titleStack.push(textView);
		refreshTitleColors();
		departmentContainer.addView(view, idStack.size() - 1);
	}

	/**
	 * Lists the current level again: the companies at the root, else the children of the last id
	 * ("0", the company's top, right below the company).
	 */
	final void queryLevel() {
		if (idStack.size() > 1)
			providerHandler.asyncQueryContactsByCompanyIDAndParentID(
					idStack.get(1),
					idStack.size() == 2 ? "0" : idStack.lastElement());
		else
			providerHandler.asyncQueryCompany();
	}

	/**
	 * 刷新面包屑的颜色
	 */
	final void refreshTitleColors() {
		String inactiveColor = "#A6BCC7";
		String activeColor = "#3ABBFF";
		// Only the last crumb, the current level, is highlighted.
		for (int i = 0; i < titleStack.size(); i++) {
			if (i != titleStack.size() - 1) {
				titleStack.get(i).setTextColor(Color.parseColor(inactiveColor));
			} else
				titleStack.get(i).setTextColor(Color.parseColor(activeColor));
		}
	}

	/**
	 * 刷新底部确定按钮的文字
	 */
	final void updateConfirmButton() {
		// E.g. 3 selected employees give the label 确定（3） and an enabled button; 0 gives 确定 and a
		// disabled one.
		int checkedEmployeeCount = ContactApplication.Selector.mSelectedEmployees
				.size();
		if (checkedEmployeeCount > 0) {
			if (!confirmButton.isEnabled())
				confirmButton.setEnabled(true);
			confirmButton.setText("确定（" + checkedEmployeeCount + "）");
		} else {
			confirmButton.setText("确定");
			confirmButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaving by the back arrow drops every selection; confirming keeps them in Selector for
		// whoever started this activity.
		case R.id.topbar_back_btn:
			ContactApplication.Selector.clear();
			finish();
			break;
		case R.id.btn_confirm:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_activity);
		initViews();
		/*
		 * 初始化底部确定按钮
		 */
		updateConfirmButton();
		/*
		 * 初始化面包屑（增加集团列表为第一层）
		 */
		Department company = new Department();
		company.setId("0");
		company.setName("集团列表");
		// The root id must be pushed before addDepartmentView so the root crumb gets index 0.
		idStack.push("0");
		addDepartmentView(company);
		providerHandler = new ProviderHandler(new SelectQueryHandler(this,
				this.getContentResolver()));
		providerHandler.asyncQueryCompany();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
		Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
		String id = cursor.getString(cursor.getColumnIndex("company_id"));
		// Type 0 rows are companies and type 1 departments; tapping any other row does nothing
		// here.
		switch (cursor.getInt(cursor.getColumnIndex("type"))) {
		case 0:
			idStack.push(id);
			Department company = new Department();
			company.setId(id);
			company.setName(cursor.getString(cursor
					.getColumnIndex("company_name")));
			addDepartmentView(company);
			// 显示搜索栏
			if (searchBar.getVisibility() == View.GONE)
				searchBar.setVisibility(View.VISIBLE);
			((EditText) findViewById(R.id.search_editText)).setText("");
			// A newly opened company is listed from its top level, parent id "0".
			providerHandler.asyncQueryDepartmentsByCompanyIDAndParentID(
					idStack.get(1), "0");
			break;
		case 1:
			idStack.push(cursor.getString(cursor
					.getColumnIndex("department_id")));
			Department department = new Department();
			department.setId(idStack.lastElement());
			department.setName(cursor.getString(cursor
					.getColumnIndex("department_name")));
			addDepartmentView(department);
			((EditText) findViewById(R.id.search_editText)).setText("");
			providerHandler.asyncQueryContactsByCompanyIDAndParentID(
					idStack.get(1), idStack.lastElement());
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// At the root the back key falls through to the default handling, which leaves the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& idStack.size() > 1) {
			idStack.pop();
			titleStack.pop();
			// 部门列表回到集团列表后，集团名字已经不再Stack里面
			if (idStack.size() == 1) {
				// 隐藏搜索栏
				if (searchBar.getVisibility() == View.VISIBLE)
					searchBar.setVisibility(View.GONE);
			}
			// After the pops idStack.size() equals the removed crumb's old index, e.g. size 3
			// becomes 2 and view 2 is removed.
			queryLevel();
			departmentContainer.removeViewAt(idStack.size());
			refreshTitleColors();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
