package com.mellabex.taok.utils;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.mellabex.taok.widgets.photodrawee.PhotoDraweeView;

/**
 * Loads images into Fresco views (FrescoImageView, PhotoDraweeView) and sets their look.
 */
public class FrescoDisplayUtils {

	/**
	 * Shows the image at url; a null or empty url clears the view to its placeholder.
	 */
	public static void displayImage(String url, SimpleDraweeView view) {
		view.setImageURI(toUri(url));
	}

	/**
	 * As displayImage, with defaultRes shown while loading and when loading fails.
	 */
	public static void displayImage(String url, SimpleDraweeView view, int defaultRes) {
		Drawable mDefault = view.getResources().getDrawable(defaultRes);
		view.getHierarchy().setPlaceholderImage(mDefault);
		view.getHierarchy().setFailureImage(mDefault);
		displayImage(url, view);
	}

	public static void setRoundRadius(SimpleDraweeView view, float radius) {
		view.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(radius));
	}

	public static void setFrescoParam(SimpleDraweeView view, int placeholderRes, ScalingUtils.ScaleType scaleType) {
		view.getHierarchy().setPlaceholderImage(placeholderRes);
		view.getHierarchy().setActualImageScaleType(scaleType);
	}

	/**
	 * Shows a photo in a zoomable view and hands it the image size once loaded.
	 */
	public static void displayPhotoImage(String url, PhotoDraweeView view, int defaultRes) {
		displayPhoto(url, view, defaultRes, false);
	}

	/**
	 * As displayPhotoImage, playing animated images (GIFs).
	 */
	public static void displayAutoPlayPhoto(String url, PhotoDraweeView view, int defaultRes) {
		displayPhoto(url, view, defaultRes, true);
	}

	private static void displayPhoto(String url, final PhotoDraweeView view, int defaultRes, boolean autoPlay) {
		view.getHierarchy().setPlaceholderImage(defaultRes);
		DraweeController controller = Fresco.newDraweeControllerBuilder()
				.setUri(toUri(url))
				.setAutoPlayAnimations(autoPlay)
				.setOldController(view.getController())
				.setControllerListener(new BaseControllerListener<ImageInfo>() {
					@Override
					public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
						if (imageInfo != null) {
							view.update(imageInfo.getWidth(), imageInfo.getHeight());
						}
					}
				})
				.build();
		view.setController(controller);
	}

	private static Uri toUri(String url) {
		return TextUtils.isEmpty(url) ? null : Uri.parse(url);
	}
}
