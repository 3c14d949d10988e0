/*
 * Binds company rows from a cursor into a simple layout, showing the "company_name" column of each
 * row. newView inflates the row and bindView caches its TextView in a CompanyViewHolder stored as
 * the view's tag, so a reused row skips the lookup.
 */
package com.cmcc.jx.ict.contact.more;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.R;

public class DefaultCompanyAdapter extends CursorAdapter {
	private LayoutInflater inflater;
	public DefaultCompanyAdapter(Context context, Cursor cursor) {
		super(context, cursor);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CompanyViewHolder holder = null;
		// A row without a tag is new from newView and gets its holder here; reused rows take the
		// stored one.
		if(view.getTag() == null) {
			holder = new CompanyViewHolder(this);
			holder.nameText = (TextView)view.findViewById(R.id.tv_param_value);
			view.setTag(holder);
		} else {
			holder = (CompanyViewHolder)view.getTag();
		}
		holder.nameText.setText(cursor.getString(cursor.getColumnIndex("company_name")));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated with the parent but not attached, so the list view adds the row itself.
		return inflater.inflate(R.layout.layout_callerdisplay_companyitem, parent, false);
	}

}
