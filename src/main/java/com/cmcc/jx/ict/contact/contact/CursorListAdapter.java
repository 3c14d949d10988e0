/*
 * Base adapter that shows one cursor, reused for every row by moving it to the row's position.
 * Subclasses call start once, in their constructor, before the list asks for rows. After that,
 * changeCursor swaps cursors and moves the observer along. getItemViewType also positions the
 * cursor, which getView implementations rely on.
 */
package com.cmcc.jx.ict.contact.contact;

import android.database.ContentObserver;
import android.database.Cursor;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

/**
 * A list over one cursor of the contact tables whose rows are companies, departments or people by
 * their "type" column (0, 1, 2), searched through CursorFilter. The adapter owns its cursor:
 * changeCursor closes the one it replaces, and the observer given to start follows the current
 * one.
 */
abstract class CursorListAdapter extends BaseAdapter implements Filterable, CursorFilter.CursorFilterClient {
	Cursor cursor;
	private ContentObserver observer;
	private CursorFilter filter;

	/**
	 * The first cursor (or null) and the observer that follows each cursor the list shows.
	 */
	final void start(Cursor cursor, ContentObserver observer) {
		// The observer is stored so changeCursor can move it from the old cursor to the new one.
		this.observer = observer;
		this.cursor = cursor;
		if (cursor != null) {
			cursor.registerContentObserver(observer);
		}
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Passing the current cursor again is a no-op, so it is never closed while still shown.
		if (cursor == this.cursor) {
			return;
		}
		if (this.cursor != null) {
			// Unregistered before closing so the old cursor stops triggering refreshes.
			this.cursor.unregisterContentObserver(observer);
			this.cursor.close();
		}
		this.cursor = cursor;
		if (cursor != null) {
			cursor.registerContentObserver(observer);
			notifyDataSetChanged();
		} else {
			notifyDataSetInvalidated();
		}
	}

	@Override
	public Cursor getCursor() {
		return cursor;
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		return null;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new CursorFilter(this);
		}
		return filter;
	}

	@Override
	public int getCount() {
		// A null or closed cursor counts as empty, so the list shows no rows rather than reading
		// from a closed cursor.
		return cursor != null && !cursor.isClosed() ? cursor.getCount() : 0;
	}

	/**
	 * Moves the shared cursor to the row and returns it; the caller must read the row before
	 * anything else moves it.
	 */
	@Override
	public Object getItem(int position) {
		cursor.moveToPosition(position);
		return cursor;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id does not stay with a record when the cursor changes.
		return position;
	}

	/**
	 * Leaves the cursor at the row, where getView reads it.
	 */
	@Override
	public int getItemViewType(int position) {
		cursor.moveToPosition(position);
		return cursor.getInt(cursor.getColumnIndex("type"));
	}

	@Override
	public int getViewTypeCount() {
		// Three row types match "type" values 0, 1 and 2. A value outside that range would break
		// view recycling.
		return 3;
	}
}
