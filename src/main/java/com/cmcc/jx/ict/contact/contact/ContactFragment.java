/*
 * Browses a company directory level by level inside one list: the company list, then a company's
 * departments, then a department's contacts. departmentPath is the navigation stack. Index 0 holds
 * the root "0", index 1 the chosen company id, and deeper entries hold department ids;
 * breadcrumbViews and the breadcrumb layout keep one crumb per entry. onItemClick pushes a level
 * and starts a ProviderHandler query handled by FragmentQueryHandler. removeDepartmentByBackEvent
 * pops one level and queries again. The header, shortcut bar and optional footer are swapped on
 * leaving or returning to the root.
 */
package com.cmcc.jx.ict.contact.contact;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.ContactConfig;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.contact.bean.Department;
import com.cmcc.jx.ict.contact.contact.sms.SMSActivity;
import com.cmcc.jx.ict.contact.im.IMGroupActivity;
import com.cmcc.jx.ict.contact.provider.Company;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;
import com.cmcc.jx.ict.contact.widget.CommonProgressDialog;

import java.util.Stack;

public class ContactFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {

	ListView listView;
	LinearLayout breadcrumbLayout,companyHeader,shortcutBar;
	View footerView;
	CommonProgressDialog progressDialog;
	ProviderHandler providerHandler;
	ContactFragmentAdapter adapter;
	Stack<String> departmentPath = new Stack<String>();
	Stack<TextView> breadcrumbViews = new Stack<TextView>();
	/**
	 * The first visible list position, saved each time a level is pushed.
	 */
	Stack<Integer>  scrollPositions = new Stack<Integer>();
	/**
	 * True when the hotline footer was created, so it can be removed on leaving the root and added
	 * back on return.
	 */
	boolean hasFooter = false;

	/**
	 * navigatedBack:是否执行了返回操作.
	 */
	boolean navigatedBack = false;

	private void initViews(View view) {
		listView = (ListView) view.findViewById(R.id.contact_list);
		breadcrumbLayout = (LinearLayout)view.findViewById(R.id.top);
		companyHeader = (LinearLayout) view.findViewById(R.id.company_navigator);
		shortcutBar = (LinearLayout) view.findViewById(R.id.shortcut_bar);
		
		view.findViewById(R.id.shortcut_bar).setOnClickListener(this);
		view.findViewById(R.id.groups).setOnClickListener(this);
		view.findViewById(R.id.sms).setOnClickListener(this);
		view.findViewById(R.id.common).setOnClickListener(this);
		
		Department department = new Department();
		department.setId("0");
		department.setName("集团列表");
		// The root id is pushed before addBreadcrumb, so that crumb sees a path of size 1, hides
		// its arrow and gets index 0.
		departmentPath.push("0");
		addBreadcrumb(department);
		
		Cursor cursor = null;
		try {
			// Checks once whether the company table has a row with company_id 1958; because of the
			// break, the loop body runs at most once and adds the footer only in that case.
			cursor = getActivity()
					.getContentResolver()
					.query(Company.CONTENT_URI,
							null,
							"company_id=?",
							new String[] { "1958" }, null);
			while (cursor.moveToNext()) {
				hasFooter = true;
				footerView = getActivity().getLayoutInflater().inflate(
						R.layout.contact_common_footer, null);
				footerView
						.setOnClickListener(new CallHotlineClickListener(this));
				listView.addFooterView(footerView);
				break;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Created with a null cursor, so the list is empty until one is supplied.
		adapter = new ContactFragmentAdapter(this, getActivity(), null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		((EditText)view.findViewById(R.id.search)).addTextChangedListener(new SearchTextWatcher(this));
		
	}

	/**
	 * Callers must push onto departmentPath first, because the new crumb's index is size - 1.
	 * Example: after entering a company the path is ["0", C], so the crumb gets index 1, shows its
	 * arrow and is inserted at position 1 of the layout.
	 */
	private void addBreadcrumb(Department department) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.contact_breadcrumb,null);
		ImageView arrowView = ((ImageView) view.findViewById(R.id.arraw));
		TextView nameView = (TextView) view.findViewById(R.id.name);

		if (departmentPath.size() == 1) {
			arrowView.setVisibility(View.GONE);
		} else {
			arrowView.setVisibility(View.VISIBLE);
		}

		nameView.setText(department.getName());

		view.findViewById(R.id.top).setOnClickListener(
				new FragmentBreadcrumbClickListener(this,departmentPath.size() - 1));

		breadcrumbViews.push(nameView);
		refreshBreadcrumbColors();

		breadcrumbLayout.addView(view, departmentPath.size() - 1);

	}
	
	/**
	 * The last crumb, the current level, gets the highlight colour; all earlier crumbs get the
	 * muted colour.
	 */
	final void refreshBreadcrumbColors() {
		final int count = breadcrumbViews.size();
		for (int i = 0; i < count; i++) {
			if (i != count - 1) {
				breadcrumbViews.get(i)
						.setTextColor(Color.parseColor("#A6BCC7"));
			} else {
				breadcrumbViews.get(i)
						.setTextColor(Color.parseColor("#3ABBFF"));
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.groups:
			startActivity(new Intent(getActivity(), IMGroupActivity.class));
			break;
		case R.id.sms:
			startActivity(new Intent(getActivity(), SMSActivity.class));
			break;
		case R.id.common:
			startActivity(new Intent(getActivity(), ContactCommonActivity.class));
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.contact_fragment, container, false);
		initViews(v);
		providerHandler = new ProviderHandler(new FragmentQueryHandler(
				this,getActivity().getContentResolver()));
		providerHandler.asyncQueryCompany();
		return v;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
		String parentId = cursor.getString(cursor
				.getColumnIndex("company_id"));
		
		switch (cursor.getInt(cursor.getColumnIndex("type"))) {
		
		case 0:// 集团
				departmentPath.push(parentId);
				adapter.setCompanyId(parentId);
				
				Department company = new Department();
				company.setId(parentId);
				company.setName(cursor.getString(cursor
						.getColumnIndex("company_name")));
				addBreadcrumb(company);
				scrollPositions.push(listView.getFirstVisiblePosition());
				
				// Leaving the root swaps the shortcut bar for the company header; the visibility
				// check avoids redoing the swap.
				if (companyHeader.getVisibility()==View.GONE) {
					companyHeader.setVisibility(View.VISIBLE);
					shortcutBar.setVisibility(View.GONE);
				}
				((EditText) (getView().findViewById(R.id.search))).setText("");
				// With data sync enabled, the company's contact version is queried; otherwise its
				// top-level departments (parent "0") are queried directly. departmentPath.get(1)
				// is the company id just pushed.
				if (ContactConfig.DataSync.isEnable()) {
					providerHandler.asyncQueryContactVersion(parentId);
				} else {
					providerHandler.asyncQueryDepartmentsByCompanyIDAndParentID(departmentPath.get(1), "0");
				}
				if (hasFooter) {
					listView.removeFooterView(footerView);
				}
				break;
			case 1:// 部门
				departmentPath.push(cursor.getString(cursor
						.getColumnIndex("department_id")));
				scrollPositions.push(listView.getFirstVisiblePosition());
				
				Department department = new Department();
				department.setId(departmentPath.lastElement());
				department.setName(cursor.getString(cursor
						.getColumnIndex("department_name")));
				addBreadcrumb(department);
				((EditText) (getView().findViewById(R.id.search))).setText("");
				// Queries by the company id at index 1 and the department just pushed.
				providerHandler.asyncQueryContactsByCompanyIDAndParentID(departmentPath.get(1), departmentPath.lastElement());
				break;
			case 2://联系人
				// The list position is passed on and picks the detail card's background.
				startActivity(new Intent(getActivity(),ContactDetailActivity.class)
										.putExtra("contact_id", cursor.getString(cursor.getColumnIndex("contact_id")))
										.putExtra("position", position));
				break;
		}
	}

	/**
	 * Returns true when only the root is left, so the caller handles back itself; otherwise it
	 * pops one level and returns false.
	 */
	public boolean removeDepartmentByBackEvent() {
		if (departmentPath.size() > 1) {
			departmentPath.pop();
			breadcrumbViews.pop();

			navigatedBack = true;
			if (departmentPath.size() > 1) {
				// Example: ["0", C, D1, D2] pops to ["0", C, D1] and queries C with D1. ["0", C,
				// D1] pops to ["0", C] and queries C with parent "0", the company's top level.
				String departmentId = departmentPath.size()==2?"0":departmentPath.lastElement();
				providerHandler.asyncQueryContactsByCompanyIDAndParentID(departmentPath.get(1), departmentId);
			} else {
				// Back at the root: restore the shortcut bar and the footer, then reload the
				// company list.
				if (companyHeader.getVisibility()==View.VISIBLE) {
					companyHeader.setVisibility(View.GONE);
					shortcutBar.setVisibility(View.VISIBLE);
				}
				if (hasFooter) {
					listView.addFooterView(footerView);
				}
				providerHandler.asyncQueryCompany();
			}
			// The popped crumb was inserted at the old size - 1, which equals the new size, so
			// this removes exactly that view.
			breadcrumbLayout.removeViewAt(departmentPath.size());
			refreshBreadcrumbColors();
			return false;
		}
		return true;
	}

}
