/*
 * Connects android.widget.Filter to a cursor-backed adapter. performFiltering runs the client's
 * query on the filter's worker thread. publishResults then runs on the UI thread and hands the
 * cursor to the client.
 */
package com.cmcc.jx.ict.contact.contact;

import android.database.Cursor;
import android.widget.Filter;

/**
 * Filters a cursor adapter: the query runs on the filter's thread and the new cursor replaces the
 * client's only when it differs from the current one.
 */
public class CursorFilter extends Filter {

	CursorFilterClient client;

	public interface CursorFilterClient {
		CharSequence convertToString(Cursor cursor);

		Cursor runQueryOnBackgroundThread(CharSequence constraint);

		Cursor getCursor();

		void changeCursor(Cursor cursor);
	}

	public CursorFilter(CursorFilterClient client) {
		this.client = client;
	}

	@Override
	public CharSequence convertResultToString(Object resultValue) {
		return client.convertToString((Cursor) resultValue);
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		Cursor cursor = client.runQueryOnBackgroundThread(constraint);
		FilterResults results = new FilterResults();
		// A null cursor leaves count at 0 and values null, so publishResults changes nothing.
		if (cursor != null) {
			results.count = cursor.getCount();
			results.values = cursor;
		}
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// Skipping the current cursor matters: passing it again would otherwise go through
		// changeCursor, which closes the cursor it replaces.
		if (results.values != null && results.values != client.getCursor()) {
			client.changeCursor((Cursor) results.values);
		}
	}
}
