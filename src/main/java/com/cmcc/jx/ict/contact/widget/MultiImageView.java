/*
 * Image view that supports two-finger pinch zoom and one-finger panning while zoomed. onDraw
 * scales the canvas by scale around the pivot in translate. onTouchEvent updates scale and
 * translate from multi-pointer events, or passes single-pointer events to a gesture detector with
 * MultiImageGestureListener and pans if the detector does not consume them. baseScale and
 * lastTranslate hold the zoom committed at the end of the last pinch, which the next pinch starts
 * from.
 */
package com.cmcc.jx.ict.contact.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MultiImageView extends ImageView {
    PointF touchOffset;
    OnSingleTap tapListener;
    PointF translate;
    MultiZoomNotifier zoomNotifier;
    PointF lastTouch;
    PointF pointer0;
    PointF pointer1;
    PointF lastTranslate;
    float scale;
    int pointerLimit;
    GestureDetector gestureDetector;
    float baseScale;
    /**
     * Finger distance at the start of the current pinch; 0 means no pinch is in progress.
     */
    double pinchDistance;

    public MultiImageView(Context context) {
	super(context);
	gestureDetector = new GestureDetector(getContext(),
		new MultiImageGestureListener(this));
	baseScale = 1;
	lastTranslate = new PointF();
	pinchDistance = 0;
	scale = 1;
	translate = new PointF();
	pointer0 = new PointF();
	pointer1 = new PointF();
	lastTouch = new PointF();
	touchOffset = new PointF();
	pointerLimit = 2;
    }

    public MultiImageView(Context context,
	    AttributeSet attrs) {
	super(context, attrs);
	gestureDetector = new GestureDetector(getContext(),
		new MultiImageGestureListener(this));
	baseScale = 1;
	lastTranslate = new PointF();
	pinchDistance = 0;
	scale = 1;
	translate = new PointF();
	pointer0 = new PointF();
	pointer1 = new PointF();
	lastTouch = new PointF();
	touchOffset = new PointF();
	pointerLimit = 2;
    }

    public MultiImageView(Context context,
	    AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);
	gestureDetector = new GestureDetector(getContext(),
		new MultiImageGestureListener(this));
	baseScale = 1;
	lastTranslate = new PointF();
	pinchDistance = 0;
	scale = 1;
	translate = new PointF();
	pointer0 = new PointF();
	pointer1 = new PointF();
	lastTouch = new PointF();
	touchOffset = new PointF();
	pointerLimit = 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
	canvas.scale(scale, scale, translate.x, translate.y);
	super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	int marginX = 0;
	boolean handled = true;
	if (event.getPointerCount() > 1) {
	    pointer0.x = event.getX(0);
	    pointer0.y = event.getY(0);
	    pointer1.x = event.getX(1);
	    pointer1.y = event.getY(1);
	    // The first event with two pointers records the starting distance and restores the
	    // committed zoom.
	    if (Math.abs(pinchDistance - 0) < 0.0001) {
		pinchDistance = Math
			.sqrt(((pointer0.x - pointer1.x) * (pointer0.x - pointer1.x) + (pointer0.y - pointer1.y)
				* (pointer0.y - pointer1.y)));
		scale = baseScale;
		translate.x = lastTranslate.x;
		translate.y = lastTranslate.y;
		if (zoomNotifier != null) {
		    zoomNotifier.onMultiZoomBegin(scale);
		}
	    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
		// The ratio of the current finger distance to the starting distance multiplies the
		// committed scale. For example, fingers moving from 200 to 300 px apart with baseScale 1.5
		// give 1.5 × 1.5 = 2.25, and the result is clamped to 1–5.
		float zoomRatio = (float) Math
			.abs(Math
				.sqrt(((pointer0.x - pointer1.x) * (pointer0.x - pointer1.x) + (pointer0.y - pointer1.y)
					* (pointer0.y - pointer1.y)))
				/ pinchDistance);
		touchOffset.x = (pointer0.x + pointer1.x) / 2;
		touchOffset.y = (pointer0.y + pointer1.y) / 2;
		// The pivot moves toward the fingers' midpoint by that distance divided by the current
		// scale.
		translate.x = translate.x + (touchOffset.x - translate.x)
			/ scale;
		translate.y = translate.y + (touchOffset.y - translate.y)
			/ scale;
		scale = zoomRatio * baseScale;
		if (scale < 1) {
		    scale = 1;
		} else if (scale > 5) {
		    scale = 5;
		}
	    } else if (event.getAction() == MotionEvent.ACTION_UP
		    || event.getAction() == MotionEvent.ACTION_CANCEL) {
		pinchDistance = 0;
		baseScale = scale;
		lastTranslate.x = translate.x;
		lastTranslate.y = translate.y;
		if (zoomNotifier != null) {
		    zoomNotifier.onMultiZoomEnd(scale);
		}
		lastTouch.x = event.getX();
		lastTouch.y = event.getY();
	    }
	} else {
	    // A leftover pinch, where one finger is now lifted, is committed as the new base before
	    // single-finger handling.
	    if (Math.abs(pinchDistance - 0) > 0.0001) {
		pinchDistance = 0;
		baseScale = scale;
		lastTranslate.x = translate.x;
		lastTranslate.y = translate.y;
		if (zoomNotifier != null)
		    zoomNotifier.onMultiZoomEnd(scale);
	    }
	    boolean consumed = gestureDetector.onTouchEvent(event);
	    // Panning happens only when zoomed and the detector did not consume the move. The pivot
	    // moves opposite the drag, reduced by scale.
	    if (!consumed && Math.abs(scale - 1) > 0.0001
		    && event.getAction() == MotionEvent.ACTION_MOVE) {
		touchOffset.x = translate.x
			- (event.getX() - lastTouch.x) / scale;
		touchOffset.y = translate.y
			- (event.getY() - lastTouch.y) / scale;
		Drawable drawable = getDrawable();
		int marginY;
		// keep the zoom center inside the area covered by the image
		if (drawable != null) {
		    int imageHeight = drawable.getIntrinsicHeight();
		    int imageWidth = drawable.getIntrinsicWidth();
		    // Margins are the empty bands left when the image fits the view with its aspect ratio
		    // kept. For example, a 1000×500 image in a 1080×1920 view gives marginY (1920−540)/2 =
		    // 690. Only one axis gets a margin.
		    if (imageHeight < imageWidth) {
			marginY = (int) (((float) getHeight() - (float) imageHeight
				* (float) getWidth() / (float) imageWidth) / 2);
		    } else {
			marginX = (int) (((float) getWidth() - (float) imageWidth
				* (float) getHeight() / (float) imageHeight) / 2);
			marginY = 0;
		    }
		} else {
		    marginY = 0;
		}
		if (touchOffset.x > getWidth() - marginX) {
		    touchOffset.x = getWidth() - marginX;
		} else if (touchOffset.x < marginX) {
		    touchOffset.x = marginX;
		}
		if (touchOffset.y > getHeight() - marginY) {
		    touchOffset.y = getHeight() - marginY;
		} else if (touchOffset.y < marginY) {
		    touchOffset.y = marginY;
		}
		translate.x = touchOffset.x;
		translate.y = touchOffset.y;
		consumed = true;
	    }
	    // A down event is always reported as handled so later moves in the gesture arrive here.
	    if (event.getAction() == MotionEvent.ACTION_DOWN)
		consumed = handled;
	    handled = consumed;
	    if (handled) {
		lastTouch.x = event.getX();
		lastTouch.y = event.getY();
	    }
	}
	if (handled) {
	    invalidate();
	}
	return handled;
    }

    /**
     * Returns to unzoomed and clears the pivot and committed state.
     */
    public void resetScaleStatus() {
	scale = 1;
	translate.x = 0;
	translate.y = 0;
	baseScale = scale;
	lastTranslate.x = translate.x;
	lastTranslate.y = translate.y;
    }

    public void setTapListener(OnSingleTap onSingleTap) {
	tapListener = onSingleTap;
    }

    public void setZoomNotifier(MultiZoomNotifier multiZoomNotifier) {
	zoomNotifier = multiZoomNotifier;
    }

    public interface MultiZoomNotifier {
	public void onMultiZoom(float scale);

	public void onMultiZoomBegin(float scale);

	public void onMultiZoomEnd(float scale);
    }

    public interface OnSingleTap {
	public void onSingleTap();
    }
}
