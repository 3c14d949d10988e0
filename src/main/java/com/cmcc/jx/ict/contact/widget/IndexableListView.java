/*
 * ListView that can overlay an IndexScroller when fast scroll is enabled. It forwards drawing,
 * size changes, adapter changes and touches to the scroller when one exists. Touches go to the
 * scroller first, and any it does not consume go to a lazily built gesture detector and then to
 * the normal list handling.
 */
package com.cmcc.jx.ict.contact.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class IndexableListView extends ListView {
    private GestureDetector gestureDetector = null;
    IndexScroller indexScroller = null;
    private boolean fastScrollEnabled = false;

    public IndexableListView(Context context,
	    AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public IndexableListView(Context context) {
	super(context);
    }

    @Override
    public void draw(Canvas canvas) {
	super.draw(canvas);
	// The index is drawn after the list so it appears on top.
	if (indexScroller != null)
	    indexScroller.draw(canvas);
    }

    @Override
    public boolean isFastScrollEnabled() {
	return fastScrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
	// Touches inside the index strip are taken from children so the scroller receives the whole
	// gesture.
	if (indexScroller != null && indexScroller.contains(ev.getX(), ev.getY()))
	    return true;
	return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	super.onSizeChanged(w, h, oldw, oldh);
	if (indexScroller != null)
	    indexScroller.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
	// Events the scroller does not consume also feed the fling detector before normal ListView
	// handling.
	if (indexScroller == null || !indexScroller.onTouchEvent(ev)) {
	    if (gestureDetector == null) {
		gestureDetector = new GestureDetector(getContext(),
			new IndexableListFlingListener(this));
	    }
	    gestureDetector.onTouchEvent(ev);
	    return super.onTouchEvent(ev);
	}
	return true;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
	super.setAdapter(adapter);
	if (indexScroller != null)
	    indexScroller.setAdapter(adapter);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
	// This overrides the platform fast scroller. Enabling creates an IndexScroller once, and it
	// reads the current adapter. Disabling hides it and drops it.
	fastScrollEnabled = enabled;
	if (fastScrollEnabled) {
	    if (indexScroller == null)
		indexScroller = new IndexScroller(getContext(), this);
	} else {
	    if (indexScroller != null) {
		indexScroller.hide();
		indexScroller = null;
	    }
	}
    }
}
