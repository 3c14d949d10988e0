/*
 * Holds one child's left, top, right and bottom edges together with the layout they belong to.
 */
package com.cmcc.jx.ict.contact.widget;

/**
 * Where AutoWrapLinearLayout's onMeasure placed one child; onLayout applies it.
 */
class ChildBounds {
	final AutoWrapLinearLayout layout;
	int left;
	int top;
	int right;
	int bottom;

	ChildBounds(AutoWrapLinearLayout layout) {
		this.layout = layout;
	}
}
