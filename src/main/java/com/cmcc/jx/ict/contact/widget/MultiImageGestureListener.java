/*
 * Handles taps on a MultiImageView. A double tap switches between the unscaled view and a 5x zoom
 * centred where the tap landed, then reports the new scale to zoomNotifier. A single confirmed tap
 * is passed to the view's tapListener.
 */
package com.cmcc.jx.ict.contact.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class MultiImageGestureListener extends GestureDetector.SimpleOnGestureListener {
    final MultiImageView imageView;
    
    MultiImageGestureListener(MultiImageView imageView) {
    	this.imageView = imageView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Any scale more than 1e-4 away from 1 counts as zoomed, so the double tap resets it.
        if(Math.abs(imageView.scale - 1) > 1e-4f) {
            imageView.resetScaleStatus();
        }
        else {
            imageView.scale = 5;
            imageView.translate.x = e.getX();
            imageView.translate.y = e.getY();
            // The base and last values are set along with scale and translate so that all four
            // match.
            imageView.baseScale = imageView.scale;
            imageView.lastTranslate.x = imageView.translate.x;
            imageView.lastTranslate.y = imageView.translate.y;
        }
        
        if(imageView.zoomNotifier != null) {
            imageView.zoomNotifier.onMultiZoomEnd(imageView.scale);
        }
        
        imageView.invalidate();
        return true;
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if(imageView.tapListener == null) {
            // Returning false when no listener is set leaves the tap unconsumed.
            return false;
        }
        else {
            imageView.tapListener.onSingleTap();
            return true;
        }
    }
}
