/*
 * Lists the employees held in ContactApplication.Selector.mSelectedEmployees as a confirm list.
 * The constructor copies the map's values into the employees list, and row order follows the map's
 * key iteration order. getView fills a cached ConfirmViewHolder for each row.
 * RemoveEmployeeClickListener, attached to each avatar, removes the entry from both the map and
 * this list.
 */
package com.cmcc.jx.ict.contact.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;

class ConfirmAdapter extends BaseAdapter {
    final ContactConfirmActivity activity;

    private LayoutInflater inflater;

    /**
     * Snapshot of the selected map's values. RemoveEmployeeClickListener reads and changes it
     * directly, so it must stay index-aligned with the rows shown.
     */
    List<SimpleEmployee> employees = new ArrayList<SimpleEmployee>();
    /**
     * Seven row backgrounds chosen by position modulo 7, so position 9 uses index 2.
     */
    private final int[] iconResIds = {R.drawable.label_bgbc, R.drawable.label_bgbyg, R.drawable.label_bgfy,
                                      R.drawable.label_bggg, R.drawable.label_bgmb, R.drawable.label_bgty,
                                      R.drawable.label_bgwb};

    public ConfirmAdapter(ContactConfirmActivity activity) {
        super();
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        reloadEmployees();
    }

    /**
     * Returns the last two characters, so a five-character name gives its fourth and fifth
     * characters; names of length 0 to 2 come back whole.
     */
    private String lastTwoChars(String name) {
        int length = name.length();
        if (length > 2)
            return name.substring(length - 2, length);
        else
            return name;
    }

    /**
     * Clears first so repeated calls do not duplicate rows; callers must call notifyDataSetChanged
     * themselves to redraw.
     */
    public void reloadEmployees() {
        employees.clear();
        for (String employeeId : ContactApplication.Selector.mSelectedEmployees.keySet()) {
            employees.add(ContactApplication.Selector.mSelectedEmployees.get(employeeId));
        }
    }

    @Override
    public int getCount() {
        return employees.size();
    }

    @Override
    public Object getItem(int position) {
        return employees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConfirmViewHolder viewHolder;
        // Child views are looked up only when a row is inflated and are cached in the tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_confirm_list_item, parent, false);
            viewHolder = new ConfirmViewHolder(this);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.contact_list_item_name);
            viewHolder.shortNameView = (TextView) convertView.findViewById(R.id.contact_name_short);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.contact_name_layout);
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.contact_avatar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ConfirmViewHolder) convertView.getTag();
        }
        // A fresh listener is set on every bind so a recycled row's avatar carries its current
        // position, not the one the row was first built for.
        viewHolder.avatarView.setOnClickListener(new RemoveEmployeeClickListener(this, position));
        SimpleEmployee en = employees.get(position);
        viewHolder.nameView.setText(en.getName());
        viewHolder.shortNameView.setText(lastTwoChars(en.getName()));
        viewHolder.layout.setBackgroundResource(iconResIds[position % 7]);
        return convertView;
    }
}
