/*
 * Lays out children left to right and wraps them onto new rows when a row fills the available
 * width. onMeasure measures each child at its natural size, works out its rectangle and stores it
 * in childBounds keyed by the child view. onLayout then only places each child at its stored
 * rectangle, so a measure pass must happen before layout.
 */
package com.cmcc.jx.ict.contact.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Hashtable;

public class AutoWrapLinearLayout extends LinearLayout {
    int itemLeft;
    int itemRight;
    /**
     * Maps each child view to its computed bounds; filled by onMeasure and read by onLayout.
     */
    Hashtable childBounds = new Hashtable();
    int rowTop;
    int rowBottom;

    public AutoWrapLinearLayout(Context context) {
	super(context);
    }

    public AutoWrapLinearLayout(Context context,
	    AttributeSet attr) {
	super(context, attr);
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
	return new LinearLayout.LayoutParams(1, 1);
    }

    public int getPosition(int position, int nowPostion) {
	// Recursively adds the widths of the previous children in the row plus an 8 px gap each. For
	// example, with paddingLeft 0 and earlier row widths 40 and 60, the third child starts at
	// 0+40+8+60+8 = 116.
	if (position > 0) {
	    return getPosition(position - 1, nowPostion - 1)
		    + this.getChildAt(nowPostion - 1).getMeasuredWidth()
		    + 8;
	} else {
	    return this.getPaddingLeft();// 首列起点x坐标为本类的paddingLeft设置
	}
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r,
	    int b) {
	int count = getChildCount();
	for (int i = 0; i < count; i++) {
	    View child = getChildAt(i);
	    ChildBounds cb = (ChildBounds) childBounds.get(child);
	    // Children without stored bounds are left unplaced.
	    if (cb != null) {
		child.layout(cb.left, cb.top, cb.right, cb.bottom);
	    }
	}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
	int count = getChildCount();
	itemLeft = 0;
	itemRight = 0;
	// Rows start 5 px down, and each row break adds the wrapping child's height plus 5.
	rowTop = 5;
	rowBottom = 0;
	int childWidth = 0;
	int childHeight = 0;
	int rowWidth = 0;
	int rowStart = 0;
	for (int j = 0; j < count; j++) {
	    View child = getChildAt(j);
	    // A spec of 0 is UNSPECIFIED, so every child reports its natural size regardless of this
	    // layout's width.
	    child.measure(0, 0);
	    childWidth = child.getMeasuredWidth();
	    childHeight = child.getMeasuredHeight();
	    rowWidth += childWidth + 10;
	    ChildBounds cb = new ChildBounds(this);
	    itemLeft = getPosition(j - rowStart, j);
	    itemRight = itemLeft + child.getMeasuredWidth();
	    // row is full: this child starts a new row
	    if (rowWidth >= maxWidth) {
		itemLeft = 0;
		itemRight = itemLeft + child.getMeasuredWidth();
		if (j > 0) {
		    rowTop += childHeight + 5;
		}
		rowWidth = childWidth;
		rowStart = j;
	    }
	    rowBottom = rowTop + child.getMeasuredHeight();
	    cb.left = itemLeft;
	    cb.top = rowTop + 3;
	    cb.right = itemRight;
	    // A child wider than the layout is clipped to maxWidth, and a TextView is also given that
	    // width so its text can wrap.
	    if (cb.right > maxWidth) {
		cb.right = maxWidth;
		if (child instanceof TextView) {
		    TextView textView = (TextView) child;
		    textView.setWidth(maxWidth);
		}
	    }
	    cb.bottom = rowBottom;
	    childBounds.put(child, cb);
	}
	// The height is the bottom of the last child measured, or 0 when there are no children.
	setMeasuredDimension(maxWidth, rowBottom);
    }
}
