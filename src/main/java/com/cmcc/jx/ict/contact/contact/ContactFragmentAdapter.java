/*
 * Backs the contact fragment's drill-down list, whose rows are companies, departments or contacts
 * drawn from one cursor. The constructor hands the cursor and a CursorChangeObserver to start.
 * getView picks a layout and holder by getItemViewType. runQueryOnBackgroundThread serves the
 * search filter: blank text lists unlocked companies, and other text searches contacts within
 * companyId.
 */
package com.cmcc.jx.ict.contact.contact;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.provider.Company;
import com.cmcc.jx.ict.contact.provider.Contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ContactFragmentAdapter extends CursorListAdapter {
	final ContactFragment fragment;
	
	private final int[] iconResIds = { R.drawable.label_bgbc, R.drawable.label_bgbyg, 
			R.drawable.label_bgfy, R.drawable.label_bggg, R.drawable.label_bgmb,
			R.drawable.label_bgty, R.drawable.label_bgwb };
	/**
	 * Company that searches are limited to. It is set by setCompanyId and read only when a
	 * non-empty constraint is queried.
	 */
	protected String companyId;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter, so
	 * refresh messages are handled there.
	 */
	Handler handler = new AdapterRefreshHandler(this);//该Handler是为了更新Adapter服务的
    private LayoutInflater inflater;

	public ContactFragmentAdapter(ContactFragment f, Context context,Cursor cursor) {
		super();
		this.fragment = f;
		inflater = LayoutInflater.from(f.getActivity());
		// 监听数据是否发生改变，转交给handler处理
		start(cursor, new CursorChangeObserver(this,handler));
	}
	
    private String lastTwoChars(String name) {
        int length = name.length();
        if (length > 2)
            return name.substring(length - 2, length);
        else
            return name;
    }
	
	private Cursor queryContacts(String constraint) {
		// Wraps the text for a substring match, so "li" becomes "%li%", bound to all six LIKE
		// placeholders.
		String like = "%" + constraint + "%";
		List<String> args = new ArrayList<String>(Arrays.asList(like, like, like, like, like, like));
		// The company argument is added only together with the " AND company_id=?" clause below.
		// This keeps placeholders and arguments equal: six without text, seven with.
		if (!TextUtils.isEmpty(constraint)) {
			args.add(String.valueOf(companyId));
		}
		return this.fragment.getActivity().getContentResolver().query(
				Contact.CONTENT_URI,
				null,
				"(contact_name LIKE ? OR mobile LIKE ? OR short LIKE ? OR name_py LIKE ? OR "
						+ "lastname_py LIKE ? OR department_name LIKE ?)"
						+ (TextUtils.isEmpty(constraint) ? "" : " AND company_id=?"),
				args.toArray(new String[args.size()]), null);
	}
	
	public void setCompanyId(String companyId){
		this.companyId = companyId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactFragmentViewHolder viewHolder;
		// Type 0 shows company_name, type 1 department_name and type 2 a contact card. Each type
		// has its own layout, so a recycled convertView of that type already carries a matching
		// holder.
		switch (getItemViewType(position)) {
		case 0:
			if(convertView == null){
		        convertView = inflater.inflate(R.layout.contact_list_item_company, parent, false);
		        viewHolder = new ContactFragmentViewHolder(this);
		        viewHolder.nameView = (TextView) convertView.findViewById(R.id.contact_list_item_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ContactFragmentViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setText(cursor.getString(cursor.getColumnIndex("company_name")));
			break;
		case 1:
			if (convertView == null){
		        convertView = inflater.inflate(R.layout.contact_list_item_department, parent, false);
		        viewHolder = new ContactFragmentViewHolder(this);
		        viewHolder.nameView = (TextView) convertView.findViewById(R.id.contact_list_item_name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ContactFragmentViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setText(cursor.getString(cursor.getColumnIndex("department_name")));
			break;
		case 2:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact_list_item, parent, false);
				viewHolder = new ContactFragmentViewHolder(this);
				viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.contact_name_layout);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.contact_list_item_name);
				viewHolder.shortNameView = (TextView) convertView.findViewById(R.id.contact_name_short);
				viewHolder.postView = (TextView) convertView.findViewById(R.id.contact_post);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ContactFragmentViewHolder) convertView.getTag();
			}
			String contactName = cursor.getString(cursor.getColumnIndex("contact_name"));
			viewHolder.nameView.setText(contactName);
			viewHolder.shortNameView.setText(lastTwoChars(contactName));
			viewHolder.postView.setText(cursor.getString(cursor.getColumnIndex("post")));
			// Contact backgrounds cycle through the seven drawables by list position; position 10
			// uses index 3.
			viewHolder.layout.setBackgroundResource(iconResIds[position % 7]);
			break;
		}
		return convertView;
	}
	
	/**
	 * The trim makes whitespace-only search text count as blank.
	 */
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A blank search (on the company list; SearchTextWatcher reloads the other levels) lists the
		// companies again, as ProviderHandler.asyncQueryCompany does.
		return constraint.toString().trim().equals("") ? this.fragment.getActivity().getContentResolver().query(
				Company.CONTENT_URI, null, "lock=?", new String[] { "0" }, null) : queryContacts(constraint.toString());
	}
	
}
