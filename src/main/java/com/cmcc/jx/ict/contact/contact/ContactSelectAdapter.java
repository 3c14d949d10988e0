/*
 * Builds the picker's list rows from the shared cursor of CursorListAdapter. getView first calls
 * getItemViewType, which moves the cursor to the row, then reads that row's columns through
 * string(). Check box clicks go to CheckActionListener, which calls back into onCompanyCheck,
 * onDepartmentCheck or onEmployeeCheck. The selection lives in the static
 * ContactApplication.Selector maps, so it survives list reloads and searches. Searching replaces
 * the cursor through CursorFilter.
 */
package com.cmcc.jx.ict.contact.contact;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;
import com.cmcc.jx.ict.contact.provider.Contact;

/**
 * Rows of the picker: companies (type 0), departments (type 1) and people (type 2) of the current
 * level, each with a check box whose state comes from the ContactApplication.Selector maps. The
 * search box filters the current company's people through CursorFilter.
 */
class ContactSelectAdapter extends CursorListAdapter {
	final ContactSelectActivity activity;

	/**
	 * Message 0 (from ContactObserver, a second after the last change) requeries the cursor.
	 */
	Handler handler = new SelectRefreshHandler(this);
	private final LayoutInflater inflater;

	public ContactSelectAdapter(ContactSelectActivity activity, Context context, Cursor cursor) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
		// Registers the ContactObserver on the first cursor; changeCursor then moves it to each
		// later cursor.
		start(cursor, new ContactObserver(this, handler));
	}

	/**
	 * The people of the picked company (idStack index 1) that the text matches; blank text keeps
	 * the current cursor, which the search box's watcher reloads itself.
	 */
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// Null and blank text are treated alike. If idStack holds fewer than two entries, no
		// company has been picked yet, so there is nothing to search and the current cursor is
		// returned unchanged.
		String text = constraint == null ? "" : constraint.toString().trim();
		if (text.equals("") || activity.idStack.size() < 2) {
			return cursor;
		}
		// Returning a new cursor makes CursorFilter swap it in, and changeCursor closes the old
		// one. Rows are sorted by order_id as a number, so "10" comes after "9".
		return activity.getContentResolver().query(Contact.CONTENT_EMPLOYEE_URI, null,
				"company_id=? and is_visibility=1 and " + Contact.SEARCH_SELECTION,
				Contact.searchArgs(text, activity.idStack.get(1)), "cast (order_id as int)");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows keep their ViewHolder in the tag, which saves a findViewById on each
		// scroll.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_select_item, parent, false);
			holder = new ViewHolder(this);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.contact_select_item);
			holder.nameText = (TextView) convertView.findViewById(R.id.contact_select_name);
			holder.departmentText = (TextView) convertView.findViewById(R.id.contact_select_department);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_select_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This call also moves the shared cursor to position, so every string() call below reads
		// this row.
		int type = getItemViewType(position);
		boolean checked;
		switch (type) {
		case 0:
			holder.nameText.setText(string("company_name"));
			checked = ContactApplication.Selector.mSelectedCompanys.containsKey(string("company_id"));
			break;
		case 1:
			holder.nameText.setText(string("department_name"));
			checked = ContactApplication.Selector.mSelectedDepartments.containsKey(string("department_id"));
			break;
		default:
			holder.nameText.setText(string("contact_name"));
			holder.departmentText.setText(string("department_name"));
			checked = ContactApplication.Selector.mSelectedEmployees.containsKey(string("contact_id"));
			break;
		}
		// Companies and departments open on a tap of the row; only their box checks them.
		holder.departmentText.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
		holder.checkBox.setChecked(checked);
		// The listener is built fresh on each bind. A recycled view therefore always acts on its
		// current position, never on the row it showed before.
		holder.checkBox.setOnClickListener(new CheckActionListener(this, position, type, cursor));
		return convertView;
	}

	/**
	 * Reads the column at the cursor's current row. The caller must have positioned the cursor
	 * first.
	 */
	private String string(String column) {
		return cursor.getString(cursor.getColumnIndex(column));
	}

	/**
	 * The tasks' doInBackground casts its parameters to Integer[], so they get one, empty.
	 */
	void onCompanyCheck(Cursor cursor, int position) {
		new CompanySelectTask(this, cursor, position).execute(new Integer[0]);
	}

	void onDepartmentCheck(Cursor cursor, int position) {
		new DepartmentSelectTask(this, cursor, position).execute(new Integer[0]);
	}

	/**
	 * Puts the person into the selection, keyed by contact_id, or takes them out.
	 */
	void onEmployeeCheck(Cursor cursor, int position) {
		// The cursor is shared with the list, so it is moved back to the clicked row before any
		// column is read.
		cursor.moveToPosition(position);
		String id = cursor.getString(cursor.getColumnIndex("contact_id"));
		if (ContactApplication.Selector.mSelectedEmployees.containsKey(id)) {
			ContactApplication.Selector.mSelectedEmployees.remove(id);
		} else {
			SimpleEmployee employee = new SimpleEmployee();
			employee.setId(id);
			employee.setShort_no(cursor.getString(cursor.getColumnIndex("short")));
			employee.setMobile_no(cursor.getString(cursor.getColumnIndex("mobile")));
			employee.setEmail(cursor.getString(cursor.getColumnIndex("email")));
			employee.setName(cursor.getString(cursor.getColumnIndex("contact_name")));
			ContactApplication.Selector.mSelectedEmployees.put(id, employee);
		}
		// Redraws the list so every check box shows the changed selection, then lets the activity
		// update its confirm button.
		notifyDataSetChanged();
		activity.updateConfirmButton();
	}
}
