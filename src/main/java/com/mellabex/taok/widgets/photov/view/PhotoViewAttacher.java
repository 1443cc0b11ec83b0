package com.mellabex.taok.widgets.photov.view;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.mellabex.taok.widgets.photov.gestures.GestureDetector;
import com.mellabex.taok.widgets.photov.gestures.OnGestureListener;
import com.mellabex.taok.widgets.photov.gestures.ScaleDragDetector;

/**
 * Pinch, double-tap, drag and fling zoom for an ImageView, and a tap callback. Pinch and drag come from
 * a ScaleDragDetector, taps from Android's GestureDetector; the result is a matrix that the view
 * applies when it draws (getDrawMatrix) on top of its own scale type. The view calls update() when its
 * image changes.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {

	/**
	 * Gets single taps anywhere on the view, in view coordinates.
	 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 1.75f;
	private static final float MAX_SCALE = 3f;

	private final ImageView mView;
	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final RectF mDisplayRect = new RectF();
	private final GestureDetector mScaleDragDetector;
	private final android.view.GestureDetector mTapDetector;
	private final OverScroller mScroller;

	private OnViewTapListener mViewTapListener;
	private int mFlingX;
	private int mFlingY;

	public PhotoViewAttacher(ImageView view) {
		mView = view;
		mScaleDragDetector = new ScaleDragDetector(view.getContext());
		mScaleDragDetector.setOnGestureListener(this);
		mScroller = new OverScroller(view.getContext());
		mTapDetector = new android.view.GestureDetector(view.getContext(),
				new android.view.GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (mViewTapListener != null) {
							mViewTapListener.onViewTap(mView, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Zooms in to the middle scale around the tap, or back out to the whole image.
						if (getDisplayRect() != null) {
							float scale = getScale();
							scaleBy((scale < MID_SCALE ? MID_SCALE : MIN_SCALE) / scale, e.getX(), e.getY());
						}
						return true;
					}
				});
		view.setOnTouchListener(this);
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public Matrix getDrawMatrix() {
		return mMatrix;
	}

	/**
	 * The view's image changed: the new one starts unzoomed.
	 */
	public void update() {
		mScroller.forceFinished(true);
		mMatrix.reset();
		mView.invalidate();
	}

	/**
	 * Puts into rect where the view draws its image when not zoomed, in view coordinates; false when
	 * there is no image to zoom.
	 */
	protected boolean getImageBounds(RectF rect) {
		Drawable drawable = mView.getDrawable();
		if (drawable == null || drawable.getBounds().isEmpty()) {
			return false;
		}
		rect.set(drawable.getBounds());
		mView.getImageMatrix().mapRect(rect);
		rect.offset(mView.getPaddingLeft(), mView.getPaddingTop());
		return true;
	}

	private RectF getDisplayRect() {
		if (!getImageBounds(mDisplayRect)) {
			return null;
		}
		mMatrix.mapRect(mDisplayRect);
		return mDisplayRect;
	}

	private float getScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private void scaleBy(float factor, float focusX, float focusY) {
		mMatrix.postScale(factor, factor, focusX, focusY);
		keepInBounds();
		mView.invalidate();
	}

	/**
	 * Moves the image so that it covers the view along a side where it is larger and is centred where
	 * it is smaller. Returns the horizontal correction that took.
	 */
	private float keepInBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return 0;
		}
		float dx = correction(rect.left, rect.right, mView.getWidth());
		mMatrix.postTranslate(dx, correction(rect.top, rect.bottom, mView.getHeight()));
		return dx;
	}

	private static float correction(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mScroller.forceFinished(true);
			// The image takes the gesture; a sideways drag it cannot follow goes back (see onDrag).
			ViewParent parent = v.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		mScaleDragDetector.onTouchEvent(ev);
		mTapDetector.onTouchEvent(ev);
		// Pinched smaller than the whole image: spring back once the fingers are up.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < MIN_SCALE) {
			update();
		}
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		if (mScaleDragDetector.isScaling()) {
			return;
		}
		// Without an image nothing moves, so all of the drag is left over.
		float leftX = dx;
		if (getDisplayRect() != null) {
			mMatrix.postTranslate(dx, dy);
			leftX = -keepInBounds();
			mView.invalidate();
		}
		// A sideways drag past the image's edge belongs to the parent, such as a pager.
		ViewParent parent = mView.getParent();
		if (parent != null && Math.abs(leftX) > 0.5f && Math.abs(dx) >= Math.abs(dy)) {
			parent.requestDisallowInterceptTouchEvent(false);
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		// Scroll offsets of the view over the image; along a side smaller than the view it stays put.
		mFlingX = Math.round(-rect.left);
		mFlingY = Math.round(-rect.top);
		int minX = mFlingX, maxX = mFlingX, minY = mFlingY, maxY = mFlingY;
		if (rect.width() > mView.getWidth()) {
			minX = 0;
			maxX = Math.round(rect.width() - mView.getWidth());
		}
		if (rect.height() > mView.getHeight()) {
			minY = 0;
			maxY = Math.round(rect.height() - mView.getHeight());
		}
		mScroller.fling(mFlingX, mFlingY, (int) velocityX, (int) velocityY, minX, maxX, minY, maxY);
		ViewCompat.postOnAnimation(mView, mFlingStep);
	}

	private final Runnable mFlingStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				int x = mScroller.getCurrX();
				int y = mScroller.getCurrY();
				mMatrix.postTranslate(mFlingX - x, mFlingY - y);
				mFlingX = x;
				mFlingY = y;
				mView.invalidate();
				ViewCompat.postOnAnimation(mView, this);
			}
		}
	};

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		if (getDisplayRect() == null) {
			return;
		}
		// Smaller than the whole image is allowed while pinching (onTouch springs back); beyond the
		// largest scale is not.
		float scale = getScale();
		if (scale * scaleFactor > MAX_SCALE) {
			scaleFactor = MAX_SCALE / scale;
		}
		scaleBy(scaleFactor, focusX, focusY);
	}
}
