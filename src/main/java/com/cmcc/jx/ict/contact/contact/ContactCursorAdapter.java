/*
 * Binds contact rows from a cursor into contact_list_item views for ContactCommonActivity. newView
 * only inflates the layout. bindView finds the child views once per view and caches them in a
 * ContactViewHolder tag. It then fills in the name, the last two name characters, the post and a
 * background chosen by cursor position.
 */
package com.cmcc.jx.ict.contact.contact;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.R;

class ContactCursorAdapter extends CursorAdapter {
    final ContactCommonActivity activity;
    /**
     * Seven backgrounds cycled by cursor position modulo 7; row 14 gets index 0 again.
     */
    private final int[] iconResIds = {R.drawable.label_bgbc, R.drawable.label_bgbyg, R.drawable.label_bgfy,
                                      R.drawable.label_bggg, R.drawable.label_bgmb, R.drawable.label_bgty,
                                      R.drawable.label_bgwb};
    private LayoutInflater inflater;

    public ContactCursorAdapter(ContactCommonActivity activity, Context context, Cursor c, boolean autoQuery) {
        super(context, c, autoQuery);
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }

    /**
     * For "Zhangsan" (length 8) this returns "an"; strings of two or fewer characters come back
     * unchanged.
     */
    private String lastTwoChars(String name) {
        int length = name.length();
        if (length > 2)
            return name.substring(length - 2, length);
        else
            return name;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ContactViewHolder viewHolder;
        // A view fresh from newView has no tag yet, so the holder is built here on its first bind,
        // and later binds of the recycled view reuse it.
        if (view.getTag() == null) {
            viewHolder = new ContactViewHolder(this);
            viewHolder.layout = (LinearLayout) view.findViewById(R.id.contact_name_layout);
            viewHolder.nameView = (TextView) view.findViewById(R.id.contact_list_item_name);
            viewHolder.shortNameView = (TextView) view.findViewById(R.id.contact_name_short);
            viewHolder.postView = (TextView) view.findViewById(R.id.contact_post);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) view.getTag();
        }
        // Reads from mCursor, the adapter's own cursor, which CursorAdapter.getView moves to this
        // row before calling bindView. The "contact_name" and "post" columns must be present.
        String contactName = mCursor.getString(mCursor.getColumnIndex("contact_name"));
        viewHolder.nameView.setText(contactName);
        viewHolder.shortNameView.setText(lastTwoChars(contactName));
        viewHolder.postView.setText(mCursor.getString(mCursor.getColumnIndex("post")));
        viewHolder.layout.setBackgroundResource(iconResIds[cursor.getPosition() % 7]);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.contact_list_item, parent, false);
        return view;
    }
}
