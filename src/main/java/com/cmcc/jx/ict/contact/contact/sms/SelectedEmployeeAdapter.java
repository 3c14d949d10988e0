/*
 * Shows the recipients held in Selector.mSelectedEmployees as grid cells, each with a name and a
 * remove button. It reads the shared map on every call, so calling notifyDataSetChanged after any
 * change to the map is what keeps the grid current.
 */
package com.cmcc.jx.ict.contact.contact.sms;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.ContactApplication.Selector;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;

class SelectedEmployeeAdapter extends BaseAdapter {
    final SMSActivity activity;

    SelectedEmployeeAdapter(SMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return Selector.mSelectedEmployees.size();
    }

    @Override
    public Object getItem(int position) {
        // Walks the key set, counting entries until it reaches position, so each lookup is linear
        // and positions follow the map's iteration order. A position past the end returns null.
        int index = 0;
        for (String key : Selector.mSelectedEmployees.keySet()) {
            if (index == position) {
                return Selector.mSelectedEmployees.get(key);
            }
            index++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectedViewHolder holder = null;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_selected_employee, parent, false);
            holder = new SelectedViewHolder(this);
            holder.nameView = (TextView)convertView.findViewById(R.id.textViewName);
            holder.deleteButton = (ImageView)convertView.findViewById(R.id.imgBtnRemove);
            convertView.setTag(holder);
        } else {
            holder = (SelectedViewHolder)convertView.getTag();
        }

        SimpleEmployee selEmp = (SimpleEmployee)getItem(position);
        if (selEmp!=null) {
            holder.nameView.setText(selEmp.getName());
        }
        // A new listener is made on each bind, tying the button to the employee now shown in this
        // recycled cell.
        holder.deleteButton.setOnClickListener(new RemoveClickListener(this, selEmp));
        return convertView;
    }
}
