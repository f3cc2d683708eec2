package com.mivorio.dev180329.app306957;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image, zooms it with a pinch (up to four times) and pans the zoomed
 * image with a drag, always keeping it inside the view. canScrollHorizontally answers whether the
 * zoomed image can still pan that way, so an enclosing pager turns the page only at the edge.
 */
public class ImageViewTouch extends ImageView {
	private static final float MAX_ZOOM = 4f;
	private final Matrix matrix = new Matrix();
	private final RectF bounds = new RectF();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector panDetector;
	private float zoom = 1f;

	public ImageViewTouch(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(final ScaleGestureDetector detector) {
				final float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
				zoom *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float dx, final float dy) {
				matrix.postTranslate(-dx, -dy);
				applyMatrix();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(final Drawable drawable) {
		super.setImageDrawable(drawable);
		// The super constructor may set an image before the fields exist.
		if (matrix != null) {
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			panDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	public boolean canScrollHorizontally(final int direction) {
		if (!mapBounds()) {
			return false;
		}
		return direction < 0 ? bounds.left < -0.5f : bounds.right > getWidth() + 0.5f;
	}

	// Scales the image to fit the view, centred, and resets the zoom.
	private void fitImage() {
		final Drawable drawable = getDrawable();
		matrix.reset();
		zoom = 1f;
		if (drawable != null && getWidth() > 0 && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			final float fit = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
			matrix.postScale(fit, fit);
		}
		applyMatrix();
	}

	// Centres an image smaller than the view and keeps a larger one covering it, then shows it.
	private void applyMatrix() {
		if (mapBounds()) {
			matrix.postTranslate(offset(bounds.left, bounds.right, getWidth()), offset(bounds.top, bounds.bottom, getHeight()));
		}
		setImageMatrix(matrix);
	}

	private boolean mapBounds() {
		final Drawable drawable = getDrawable();
		if (drawable == null) {
			return false;
		}
		bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(bounds);
		return true;
	}

	private static float offset(final float start, final float end, final int size) {
		if (end - start <= size) {
			return (size - start - end) / 2;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
