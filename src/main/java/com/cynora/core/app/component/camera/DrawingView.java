/*
 * Overlay view that, once setHaveTouch marks a touch, draws a 200-by-200 white outline centred on
 * the touched point; setWillNotDraw(false) lets onDraw run.
 */
package com.cynora.core.app.component.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

public class DrawingView extends View{
	boolean haveFace;
	Paint drawingPaint;
	boolean haveTouch;
	Point touchArea;

	public DrawingView(Context context) {
		super(context);
		haveFace = false;
		drawingPaint = new Paint();
		drawingPaint.setColor(Color.GREEN);
		drawingPaint.setStyle(Paint.Style.STROKE);
		drawingPaint.setStrokeWidth(2);
		this.setWillNotDraw(false);
		haveTouch = false;
	}

	/**
	 * Does not redraw by itself, and tArea must be non-null when t is true or onDraw throws.
	 */
	public void setHaveTouch(boolean t, Point tArea) {
		haveTouch = t;
		touchArea = tArea;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(haveTouch) {
			// The colour is reset on each draw, so the constructor's green is not what appears
			// here.
			drawingPaint.setColor(Color.WHITE);
			canvas.drawRect(touchArea.x-100,touchArea.y-100,touchArea.x+100,touchArea.y+100, drawingPaint);
		}
	}

}
