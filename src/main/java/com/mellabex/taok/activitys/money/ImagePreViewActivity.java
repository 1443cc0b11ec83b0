/*
 * Shows one image full screen: bindData reads "url" and "flag" from the launching intent's extras
 * and loads the url into the drawee view, with a default drawable as placeholder. A tap on either
 * of the two photo views closes the screen through finishA.
 */
package com.mellabex.taok.activitys.money;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.utils.ViewUtils;
import com.mellabex.taok.widgets.photodrawee.OnViewTapListener;
import com.mellabex.taok.widgets.photodrawee.PhotoDraweeView;
import com.mellabex.taok.widgets.photov.view.PhotoView;
import com.mellabex.taok.widgets.photov.view.PhotoViewAttacher;

/**
 * 
 * 图片预览大图
 * 
 */
public class ImagePreViewActivity extends BaseActivity {
	RelativeLayout mRootLayout;
	PhotoView mPhotoView;
	PhotoDraweeView mPhotoDraweeView;

	String mImageUrl;
	int mUrlFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The findViewById lookups in initContentView need this layout to be set first.
		setContentView(R.layout.activity_preview);
		init();
	}

	@Override
	protected void initContentView() {
		mRootLayout = (RelativeLayout) findViewById(R.id.preview_root);
		mPhotoView = (PhotoView) findViewById(R.id.preview_photo);
		mPhotoDraweeView = (PhotoDraweeView) findViewById(R.id.preview_photodrawee);
	}

	@Override
	protected void setEventListeners() {
		// The layout holds two different photo views, and each has its own tap-listener interface,
		// so each needs a separate listener. A tap on either one finishes the screen.
		mPhotoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View arg0, float arg1, float arg2) {
				finishA();
			}
		});

		mPhotoDraweeView.setOnViewTapListener(new OnViewTapListener() {
			@Override
			public void onViewTap(View arg0, float arg1, float arg2) {
				finishA();
			}
		});
	}

	@Override
	protected void request() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap and the view reference are released before System.gc() asks the VM to
		// collect.
		mPhotoView.setImageBitmap(null);
		mPhotoView = null;
		System.gc();
	}

	@Override
	protected void bindData() {
		// getExtras() returns null when the intent carried no extras, so the launcher must always
		// pass a bundle. A missing "flag" reads as 0.
		Bundle bundle = getIntent().getExtras();
		mImageUrl = bundle.getString("url");
		mUrlFlag = bundle.getInt("flag");
		ViewUtils.loadGifPhotoOrNot(mImageUrl, mPhotoDraweeView, R.drawable.details_default_img);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
