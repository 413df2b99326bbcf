/*
 * Draws one bitmap through a Matrix that touch input changes in place, so each gesture is added on
 * top of the earlier ones rather than rebuilt. onSizeChanged puts a centring translation into the
 * matrix. onTouchEvent passes every event to a TouchTracker and then adds translate, scale and
 * rotate steps. onDraw paints with the static Editar.alpha, so a new value shows on this element's
 * next redraw.
 */
package com.selnedor.finder.prank;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One ghost or object placed on the photo, drawn with the shared Editar.alpha. One finger moves
 * it; two fingers scale and turn it around their midpoint.
 */
public class ElementView extends View {
	Bitmap bitmap;
	String type;
	Matrix matrix = new Matrix();
	Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	TouchTracker tracker = new TouchTracker(10);

	public ElementView(Context context, Bitmap bitmap, String type) {
		super(context);
		this.bitmap = bitmap;
		this.type = type;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A new element starts in the middle of the photo.
		if (oldw == 0 && oldh == 0) {
			// Only the first layout, with an old size of 0x0, centres the element; later resizes
			// keep where the user put it. Example: a 100x100 bitmap in a 500x700 view is shifted
			// by (200, 300).
			matrix.postTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setAlpha(Editar.alpha);
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		tracker.handleTouch(event);
		// With one finger, the element moves by the tracker's delta for the pointer id in slot 0,
		// which need not be id 0 after another finger has lifted.
		if (tracker.getPointerCount() == 1 && tracker.hasPointer(event.getPointerId(0))) {
			Vector2 delta = tracker.getDelta(event.getPointerId(0));
			matrix.postTranslate(delta.getX(), delta.getY());
		} else if (tracker.getPointerCount() == 2 && tracker.hasPointer(0) && tracker.hasPointer(1)) {
			Vector2 vector = tracker.getVector(0, 1);
			Vector2 previous = tracker.getPreviousVector(0, 1);
			Vector2 middle = tracker.getCurrentPoint(0);
			// The pivot is pointer 0 plus half the vector to pointer 1. Example: fingers at
			// (130,110) and (180,160) give the pivot (155,135).
			float midX = middle.getX() + vector.getX() / 2, midY = middle.getY() + vector.getY() / 2;
			// Skipping the scale when both fingers were at one spot avoids dividing by zero.
			if (previous.length() > 0) {
				float scale = vector.length() / previous.length();
				matrix.postScale(scale, scale, midX, midY);
			}
			matrix.postRotate((float) Math.toDegrees(Vector2.angleBetween(previous, vector)), midX, midY);
		}
		invalidate();
		return true;
	}
}
