/*
 * Draws its image clipped to a rounded rectangle that fills the view. draw() opens a layer, paints
 * a white rounded rectangle into it as a mask, then opens a second layer whose paint uses SRC_IN,
 * so the image drawn by the superclass keeps only the pixels that lie over the mask. bounds is
 * refreshed on every layout, and the corner radius starts at 90 scaled by screen density.
 */
package com.cmcc.jx.ict.contact.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView{
	
	/**
	 * Its SRC_IN mode is what cuts the image to the mask shape when its layer is composited.
	 */
	private final Paint imagePaint;
	private final Paint maskPaint; //遮罩画笔，主要用于绘制遮罩区域的遮盖物。
	private float cornerRadius = 90F; //圆角半径。
	private final RectF bounds = new RectF(); //边界矩形。

	
	public RoundImageView(Context context){
		super(context);
		imagePaint = new Paint();
		maskPaint = new Paint();
		initPaints();	
	}
	
	public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imagePaint = new Paint();
		maskPaint = new Paint();
        initPaints();
    }
	
	private void initPaints() {
        imagePaint.setAntiAlias(true);
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.WHITE);
        
        float densityMultiplier = this.getResources().getDisplayMetrics().density;
        // The default radius is in dp, for example 90 on a density-2 screen becomes 180 pixels.
        cornerRadius *= densityMultiplier;
    }
	
	@Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int w = getWidth();
        int h = getHeight();
        // The mask and both layers use this rectangle, so it has to match the current size before
        // draw() runs.
        bounds.set(0, 0, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, maskPaint);
        canvas.saveLayer(bounds, imagePaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restore();
    }

	public float getRect_adius() {
		return cornerRadius;
	}

	/**
	 * Takes a pixel value with no density scaling and redraws at once; setRect_adius stores the
	 * same value without invalidating, so its change appears only on the next draw.
	 */
	public void setRectAdius(float rect_adius) {
		this.cornerRadius = rect_adius;
		invalidate();
	}

	public void setRect_adius(float rect_adius) {
		 this.cornerRadius = rect_adius;
	}
	
	
}
