/*
 * Feeds contact suggestions to the SMS screen's AutoCompleteTextView. Each typed constraint runs a
 * provider query for visible employees. Each row is drawn as the name, the name without its first
 * character, and the post, on a coloured background. View lookups are cached in a
 * SuggestViewHolder kept in the row's tag.
 */
package com.cmcc.jx.ict.contact.contact.sms;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.provider.Contact;

class ContactSuggestAdapter extends CursorAdapter implements Filterable {

    final SMSActivity activity;
    
    private LayoutInflater inflater;
    private Cursor currentCursor;
    /**
     * Seven row backgrounds, picked in bindView by cursor position modulo 7; for example, position
     * 9 gives index 2, the third drawable.
     */
    private final int[] backgroundResIds = new int[] {
            R.drawable.cosmos_edittext_bg1, R.drawable.cosmos_edittext_bg2,
            R.drawable.cosmos_edittext_bg3, R.drawable.cosmos_edittext_bg4,
            R.drawable.cosmos_edittext_bg5, R.drawable.cosmos_edittext_bg6,
            R.drawable.cosmos_edittext_bg7 };

    /**
     * SMSActivity passes a null cursor, so rows only appear once filtering calls
     * runQueryOnBackgroundThread.
     */
    public ContactSuggestAdapter(SMSActivity activity, Context context, Cursor c) {
        super(context, c);
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        SuggestViewHolder holder = null;
        // Recycled rows already carry their holder, so findViewById runs only once per inflated
        // row.
        if (view.getTag() == null) {
            holder = new SuggestViewHolder(this);
            holder.layout = (LinearLayout)view.findViewById(R.id.layoutItem);
            holder.nameView = (TextView)view.findViewById(R.id.textViewName);
            holder.surnameView = (TextView)view.findViewById(R.id.textViewSurname);
            holder.postView = (TextView)view.findViewById(R.id.textViewPost);
            view.setTag(holder);
        } else {
            holder = (SuggestViewHolder)view.getTag();
        }
        String name = cursor.getString(cursor.getColumnIndex("contact_name"));
        holder.nameView.setText(name);
        // Drops the first character, so a one-character name shows an empty string, and an empty
        // name is guarded so it shows nothing.
        holder.surnameView.setText(name.length()>0 ? name.substring(1) : "");
        holder.postView.setText(cursor.getString(cursor.getColumnIndex("post")));
        
        holder.layout.setBackgroundResource(backgroundResIds[cursor.getPosition() % 7]);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row is inflated without a parent, so the root layout params from the XML are not
        // applied.
        return inflater.inflate(R.layout.item_sms_suggestion, null);
    }
    
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // The typed text is bound as a value, never written into the SQL; people the directory
        // hides are not suggested. Results are sorted by order_id; the cursor is also kept in
        // currentCursor.
        currentCursor = activity.getContentResolver().query(Contact.CONTENT_EMPLOYEE_URI, null,
                "is_visibility=1 and " + Contact.SEARCH_SELECTION,
                Contact.searchArgs(String.valueOf(constraint).trim()), "order_id");
        return currentCursor;
    }
        
}
