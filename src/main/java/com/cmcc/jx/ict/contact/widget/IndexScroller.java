/*
 * Draws an alphabet-style index strip at the right edge of a ListView and jumps the list to the
 * touched section. Its bounds come only from onSizeChanged, so contains, indexForY and draw need a
 * size change first. Sections come from an adapter that implements SectionIndexer; without one,
 * touches are ignored. A four-value state plus alpha controls visibility: 0 draws nothing, 1
 * starts at alpha 0, 2 holds while touched, and 3 sets alpha 1 with a delayed message 0 on the
 * handler.
 */
package com.cmcc.jx.ict.contact.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class IndexScroller {
    float alpha;
    private Handler handler;
    private int height;
    private RectF bounds;
    ListView listView = null;
    private SectionIndexer sectionIndexer = null;
    int state = 0;
    private String[] sections = null;
    private float bubblePadding;
    private float density;
    private float scaledDensity;
    private float indexWidth;
    private float padding;
    /**
     * -1 means no section is under the finger and no preview bubble is drawn.
     */
    private int selectedIndex = -1;
    private boolean touching = false;
    private int width;

    public IndexScroller(Context context, ListView listView) {
	handler = new IndexScrollerHandler(this);
	density = context.getResources().getDisplayMetrics().density;
	scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	this.listView = listView;
	setAdapter(this.listView.getAdapter());
	// Sizes are given in dp and converted to pixels with the display density.
	indexWidth = 20 * density;
	padding = 10 * density;
	bubblePadding = 5 * density;
    }

    private int indexForY(float y) {
	if (sections == null || (sections != null && sections.length == 0)) {
	    return 0;
	}
	if (y < bounds.top + padding) {
	    return 0;
	}
	if (y >= bounds.top + bounds.height() - padding) {
	    return sections.length - 1;
	}
	// The strip between the paddings is split into equal slots. For example, with height 400,
	// padding 10 and 20 sections each slot is 19 px, so a touch 50 px below the top padding gives
	// section 2.
	return (int) ((y - bounds.top - padding) / ((bounds.height() - 2 * padding) / sections.length));
    }

    void setState(int state) {
	// Values outside 0 to 3 are ignored.
	if (state < 0 || state > 3) {
	    return;
	}
	this.state = state;
	switch (this.state) {
	case 0:
	    handler.removeMessages(0);
	    break;
	case 1:
	    alpha = 0;
	    fadeAfter(0);
	    break;
	case 2:
	    handler.removeMessages(0);
	    break;
	case 3:
	    alpha = 1;
	    fadeAfter(3000);
	    break;
	}
    }

    /**
     * Any pending message 0 is replaced, so only the most recent delay counts.
     */
    void fadeAfter(long ms) {
	handler.removeMessages(0);
	handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + ms);
    }

    public boolean contains(float x,
	    float y) {
	// Only the left edge and vertical extent are checked, so any point to the right of bounds.left
	// inside that height counts.
	return x >= bounds.left && y >= bounds.top
		&& y <= bounds.top + bounds.height();
    }

    public void draw(Canvas canvas) {
	if (state == 0) {
	    return;
	}
	Paint paint = new Paint();
	paint.setColor(Color.BLACK);
	// The strip background is black, up to alpha 64 and scaled by the current alpha.
	paint.setAlpha((int) (64 * alpha));
	paint.setAntiAlias(true);
	canvas.drawRoundRect(bounds, 5 * density, 5 * density, paint);
	if (sections != null && sections.length > 0) {
	    if (selectedIndex >= 0) {
		Paint background = new Paint();
		background.setColor(Color.BLACK);
		background.setAlpha(96);
		background.setAntiAlias(true);
		background.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));
		Paint text = new Paint();
		text.setColor(Color.WHITE);
		text.setAntiAlias(true);
		text.setTextSize(50 * scaledDensity);
		float m = text.measureText(sections[selectedIndex]);
		// The preview bubble is a square whose side is the 50 sp text line height plus padding on
		// both sides, centred in the view.
		float w = text.descent() - text.ascent() + 2 * bubblePadding;
		RectF rf = new RectF((width - w) / 2, (height - w) / 2,
			(width - w) / 2 + w, (height - w) / 2 + w);
		canvas.drawRoundRect(rf, 5 * density, 5 * density, background);
		canvas.drawText(sections[selectedIndex], rf.left + (w - m)
			/ 2 - 1, rf.top + bubblePadding - text.ascent() + 1,
			text);
	    }
	    paint.setColor(Color.WHITE);
	    paint.setAlpha((int) (255 * alpha));
	    paint.setAntiAlias(true);
	    paint.setTextSize(12 * scaledDensity);
	    float sectionHeight = (bounds.height() - 2 * padding)
		    / sections.length;
	    // Each label is centred vertically in its slot and horizontally within indexWidth.
	    float paddingTop = (sectionHeight - (paint.descent() - paint
		    .ascent())) / 2;
	    for (int i = 0; i < sections.length; i++) {
		float paddingLeft = (indexWidth - paint
			.measureText(sections[i])) / 2;
		canvas.drawText(sections[i], paddingLeft + bounds.left,
			bounds.top + padding + i * sectionHeight + paddingTop
				- paint.ascent(), paint);
	    }
	}
    }

    public void hide() {
	if (state == 2) {
	    setState(3);
	}
    }

    public void onSizeChanged(int w,
	    int h, int oldw, int oldh) {
	width = w;
	height = h;
	// The strip is 20 dp wide, inset 10 dp from the right, top and bottom edges.
	bounds = new RectF(w - padding - indexWidth, padding, w - padding, h
		- padding);
    }

    public boolean onTouchEvent(MotionEvent ev) {
	if (sectionIndexer == null) {
	    return false;
	}
	switch (ev.getAction()) {
	case MotionEvent.ACTION_DOWN:
	    // A press starts index tracking only while the strip is visible and inside it; the list
	    // then jumps to the section's first position.
	    if (state != 0 && contains(ev.getX(), ev.getY())) {
		setState(2);
		touching = true;
		selectedIndex = indexForY(ev.getY());
		listView.setSelection(sectionIndexer
			.getPositionForSection(selectedIndex));
		return true;
	    }
	    break;
	case MotionEvent.ACTION_UP:
	    if (touching) {
		touching = false;
		selectedIndex = -1;
	    }
	    if (state == 2) {
		setState(3);
	    }
	    break;
	case MotionEvent.ACTION_MOVE:
	    // While tracking, move events are consumed even outside the strip, but the selection
	    // updates only inside it.
	    if (touching) {
		if (contains(ev.getX(), ev.getY())) {
		    selectedIndex = indexForY(ev.getY());
		    listView.setSelection(sectionIndexer
			    .getPositionForSection(selectedIndex));
		}
		return true;
	    }
	    break;
	}
	return false;
    }

    public void setAdapter(Adapter adapter) {
	if (adapter instanceof SectionIndexer) {
	    sectionIndexer = (SectionIndexer) adapter;
	    // getSections must return a String array, or the cast fails.
	    sections = (String[]) sectionIndexer.getSections();
	}
    }

    public void show() {
	if (state == 0) {
	    setState(1);
	} else if (state == 3) {
	    setState(3);
	}
    }
}
