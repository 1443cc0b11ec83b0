package com.mellabex.taok.widgets.photodrawee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mellabex.taok.widgets.photov.view.PhotoViewAttacher;

/**
 * Drawee view whose image can be pinched, double-tapped and dragged to zoom, by the same
 * PhotoViewAttacher as PhotoView; a tap reaches its OnViewTapListener. Whoever loads the image calls
 * update() when the final image is set; the placeholder is not zoomed.
 */
public class PhotoDraweeView extends SimpleDraweeView {

	private final PhotoViewAttacher mAttacher;
	private boolean mImageLoaded;

	public PhotoDraweeView(Context context) {
		super(context);
		mAttacher = createAttacher();
	}

	public PhotoDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttacher = createAttacher();
	}

	private PhotoViewAttacher createAttacher() {
		return new PhotoViewAttacher(this) {
			@Override
			protected boolean getImageBounds(RectF rect) {
				// The hierarchy knows where it draws the image after its scale type.
				if (mImageLoaded) {
					getHierarchy().getActualImageBounds(rect);
				}
				return mImageLoaded;
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int saveCount = canvas.save();
		canvas.concat(mAttacher.getDrawMatrix());
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}

	public void setOnViewTapListener(final OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				listener.onViewTap(view, x, y);
			}
		});
	}

	/**
	 * Call from the controller listener's onFinalImageSet with the image's size: the new image starts
	 * unzoomed and can be zoomed from then on.
	 */
	public void update(int imageWidth, int imageHeight) {
		mImageLoaded = imageWidth > 0 && imageHeight > 0;
		mAttacher.update();
	}
}
