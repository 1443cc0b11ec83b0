package com.mellabex.taok.widgets.photov.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image can be pinched, double-tapped and dragged to zoom (see PhotoViewAttacher);
 * a tap reaches its OnViewTapListener.
 */
public class PhotoView extends ImageView {

	private final PhotoViewAttacher mAttacher;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttacher = new PhotoViewAttacher(this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Null while ImageView's constructor sets an image from XML.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int saveCount = canvas.save();
		canvas.concat(mAttacher.getDrawMatrix());
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}
}
