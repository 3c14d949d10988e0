/*
 * Backs the attachment list on MailSendActivity by reading straight from the activity's
 * attachments list, so that list is the only data source and the adapter keeps no copy. Each row
 * shows a file icon, the name and a formatted size. Tapping the icon or the row opens the file
 * through OpenAttachListener, and tapping the remove icon deletes the entry through
 * RemoveAttachListener. Both listeners hold the row position from the moment the row was bound.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.mailbox.bean.AttachEntity;
import com.cmcc.jx.ict.contact.util.Utility;

class AttachmentAdapter extends BaseAdapter {
	final MailSendActivity activity;
	private LayoutInflater inflater;
	private IconHelper iconHelper;

	public AttachmentAdapter(MailSendActivity activity) {
		this.activity = activity;

		inflater = activity.getLayoutInflater();
		// The icon helper is built from the application context, so it does not keep a reference
		// to the activity.
		iconHelper = new IconHelper(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return activity.attachments.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.attachments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids change whenever an earlier attachment is
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Child views are looked up only when a new row is inflated and are then cached in a
		// ViewHolder in the view tag. A recycled row reuses the lookups it cached earlier.
		if (convertView == null) {
			holder = new ViewHolder(this);

			convertView = inflater.inflate(R.layout.attachment_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.attachName);
			holder.sizeText = (TextView) convertView
					.findViewById(R.id.attachSize);
			holder.removeButton = (ImageView) convertView
					.findViewById(R.id.remove);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.container);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AttachEntity entity = activity.attachments.get(position);
		// The size is cast to int for the icon helper but passed at full long width to the size
		// formatter.
		iconHelper.displayFileIcon(holder.icon, entity.getLocalPath(), (int) entity.getSize());

		holder.nameText.setText(entity.getName());
		holder.sizeText.setText(Utility.getFileSize(entity.getSize()));

		// New listeners are made on every bind, not only when the row is inflated. A recycled row
		// would otherwise act on the position it showed before.
		holder.icon.setOnClickListener(new OpenAttachListener(this, position));
		holder.container.setOnClickListener(new OpenAttachListener(this, position));
		holder.removeButton.setOnClickListener(new RemoveAttachListener(this, position));

		return convertView;
	}
}
