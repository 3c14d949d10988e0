/*
 * Scroll view that reports, on every scroll change, where the visible window sits relative to its
 * first child. The first child is captured lazily as contentView when a border listener is set or
 * isOverView is called. When a mail listener is set, it is captured as mailLayout and must then be
 * a LinearLayout.
 */
package com.cmcc.jx.ict.contact.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class BorderScrollView extends ScrollView {
    private View contentView;
    private OnBorderListener onBorderListener;
    private LinearLayout mailLayout;
    private OnMailBorderListener onMailBorderListener;

    public BorderScrollView(Context context) {
	super(context);
    }

    public BorderScrollView(Context context,
	    AttributeSet attrs) {
	super(context, attrs);
    }

    public BorderScrollView(Context context,
	    AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }

    private void checkBorder() {
	// onBottom fires when the content's bottom is within the visible area; otherwise, when the
	// content is taller than the visible bottom, onChange fires.
	if (contentView != null
		&& contentView.getMeasuredHeight() <= getScrollY() + getHeight()) {
	    if (onBorderListener != null) {
		onBorderListener.onBottom();
	    }
	} else if (contentView != null
		&& contentView.getMeasuredHeight() > getScrollY() + getHeight()) {
	    if (onBorderListener != null) {
		onBorderListener.onChange();
	    }
	} else if (getScrollY() == 0) {
	    if (onBorderListener != null) {
		onBorderListener.onTop();
	    }
	}
    }

    private void checkMailBorder() {
	if (mailLayout != null && onMailBorderListener != null) {
	    // mailLayout needs at least four children. onHide fires once the visible bottom reaches
	    // the point that is child 3's height above the layout's end; otherwise onShow fires.
	    if (mailLayout.getMeasuredHeight()
		    - mailLayout.getChildAt(3).getMeasuredHeight() <= getScrollY()
		    + getHeight()) {
		onMailBorderListener.onHide();
	    } else {
		onMailBorderListener.onShow();
	    }
	}
    }

    public Boolean isOverView() {
	if (contentView == null) {
	    contentView = getChildAt(0);
	}
	// Content counts as overflowing only when it is more than 100 px taller than the view; for
	// example, 850 inside 800 returns false.
	if (contentView != null
		&& contentView.getMeasuredHeight() > getHeight() + 100) {
	    return true;
	}
	return false;
    }

    @Override
    protected void onScrollChanged(int l,
	    int t, int oldl,
	    int oldt) {
	super.onScrollChanged(l, t, oldl, oldt);
	checkBorder();
	checkMailBorder();
    }

    public void setOnBorderListener(OnBorderListener onBorderListener) {
	this.onBorderListener = onBorderListener;
	if (onBorderListener != null && contentView == null) {
	    contentView = getChildAt(0);
	}
    }

    public void setOnMailBorderListener(OnMailBorderListener onMailBorderListener) {
	this.onMailBorderListener = onMailBorderListener;
	if (onMailBorderListener != null && mailLayout == null) {
	    mailLayout = (LinearLayout) getChildAt(0);
	}
    }

    /**
     * Callbacks for scroll position relative to the first child's measured height.
     */
    public interface OnBorderListener {
	public void onTop();

	public void onBottom();

	public void onChange();
    }

    /**
     * Callbacks that show or hide something according to whether the mail layout's child 3 area is
     * reached.
     */
    public interface OnMailBorderListener {
	public void onHide();

	public void onShow();
    }
}
