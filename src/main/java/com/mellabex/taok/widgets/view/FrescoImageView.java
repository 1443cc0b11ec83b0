package com.mellabex.taok.widgets.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The app's image view for network pictures: a Fresco SimpleDraweeView, loaded through
 * FrescoDisplayUtils or setImageURI.
 */
public class FrescoImageView extends SimpleDraweeView {

	public FrescoImageView(Context context) {
		super(context);
	}

	public FrescoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
