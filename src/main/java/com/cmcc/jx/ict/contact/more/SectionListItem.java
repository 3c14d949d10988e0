/*
 * Wraps a list row's data object with a type flag, ITEM (0) or SECTION (1), plus an optional
 * section view that stays null until set.
 */
package com.cmcc.jx.ict.contact.more;

import android.view.View;

public class SectionListItem {

	public static final int ITEM = 0;
	public static final int SECTION = 1;

	// 0为item,1为section
	private int type = 0;
	private Object dataObject;
	private View sectionView;

	/**
	 * type is stored as given, without checking.
	 */
	public SectionListItem(Object dataObject, int type) {
		this.dataObject = dataObject;
		this.type = type;
	}

	public Object getDataObject() {
		return dataObject;
	}

	public View getSectionView() {
		return sectionView;
	}

	public int getType() {
		return type;
	}

	public void setSectionView(View sectionView) {
		this.sectionView = sectionView;
	}

	public void setType(int type) {
		this.type = type;
	}

}
