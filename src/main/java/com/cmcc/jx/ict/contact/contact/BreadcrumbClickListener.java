/*
 * Jumps back to a tapped breadcrumb in ContactSelectActivity by trimming its id stack, title stack
 * and crumb views to that crumb, then reloading that level; tapping the last crumb does nothing.
 */
package com.cmcc.jx.ict.contact.contact;

import android.view.View;

class BreadcrumbClickListener implements View.OnClickListener {
	final ContactSelectActivity activity;
	public int position = 0;

	public BreadcrumbClickListener(ContactSelectActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (position != activity.idStack.size() - 1) {
			// Pops until the size is position + 1; e.g. size 4 and position 1 remove views 3 and
			// 2, leaving size 2.
			for (int i = activity.idStack.size(); i > position + 1; i--) {
				activity.departmentContainer.removeViewAt(i - 1);
				activity.idStack.pop();
				activity.titleStack.pop();
			}
			activity.refreshTitleColors();
			// 部门列表回到集团列表后，集团名字已经不再Stack里面
			if (activity.idStack.size() == 1) {
				// 隐藏搜索栏
				if (activity.searchBar.getVisibility() == View.VISIBLE)
					activity.searchBar.setVisibility(View.GONE);
			}
			activity.queryLevel();
		} else
			return;
	}
}
