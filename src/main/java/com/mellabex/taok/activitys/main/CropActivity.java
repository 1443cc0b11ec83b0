/*
 * Crops a picture whose file path arrives in the intent extras and returns the saved result to the
 * screen that opened it. The image is decoded, scaled and shown in a square-ratio crop view. The
 * top bar's right button crops it, and executeCrop saves the crop on a worker thread into the
 * image cache directory, compressing it when the source file is 100 KB or larger. The worker
 * stores the new file path in mReturnPath and messages a Handler, which closes the progress dialog
 * and calls goBack to route that path by the FROM code.
 */
package com.mellabex.taok.activitys.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.log.SetPersonalInfoActivity;
import com.mellabex.taok.activitys.my.MorePersonalInfoActivity;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.ImageType;
import com.mellabex.taok.utils.BitmapUtils;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.utils.CompressUtils;
import com.mellabex.taok.widgets.layout.TopBar;

import java.io.File;

public class CropActivity extends BaseActivity {

	/**
	 * Codes the caller passes under the FROM extra; goBack picks the return route from them, and
	 * any other value makes it do nothing.
	 */
	public static final int FROM_SET_PERSONAL_INFO=1;
	public static final int FROM_MORE_PERSONAL_INFO=2;
	public static final int FROM_REGISTER_INFO=3;
	public static final String RETURN_FROM="Crop";
	
	String mReturnPath;
	Bitmap mCompressedBmp;
	Bitmap mCroppedImage;
	Thread mCropThread;
	ProgressDialog mProgressDialog;
	Handler mCropHandler;
	Bitmap bmp;
	
	TopBar mTopBar;
	String path;
	/**
	 * Equal X and Y lock the crop frame to a square once setCrop turns the fixed ratio on.
	 */
	int defaultAspectRatioX=10;
	int defaultAspectRatioY=10;
	int DEFAULT_ROTATE_DEGREES = 90;
	CropImageView mImage;
	int mFrom=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		if (mCroppedImage != null) {
			mCroppedImage.recycle();
			mCroppedImage = null;
		}
		if (mCompressedBmp != null) {
			mCompressedBmp.recycle();
			mCompressedBmp = null;
		}
		if(mTopBar!=null){
			mTopBar.clearMemory();
		}
		// The view still references bmp, which was recycled above, so it is detached here.
		mImage.setImageBitmap(null);
		System.gc();
	}
	
	protected void initContentView() {
		mTopBar=(TopBar) findViewById(R.id.crop_topBar);
		mImage=(CropImageView) findViewById(R.id.crop_cropImageView);
		setCrop();
	}


	void setCrop() {
		mImage.setFixedAspectRatio(true);
		mImage.setAspectRatio(defaultAspectRatioX, defaultAspectRatioY);
		mImage.setGuidelines(2);
	}

	
	protected void setEventListeners() {

		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			
			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});
		
		mTopBar.addOnRightClickListener(new TopBar.OnRightClickListener() {
			
			@Override
			public void onRightClick(View v) {
				// Cropping reads the frame from the view here on the UI thread; only the saving
				// runs on the worker.
				mCroppedImage=mImage.getCroppedImage();
				executeCrop(mCroppedImage);
			}
		});
		
	}
	
	void executeCrop(final Bitmap bmp) {
		
		// A Handler built without a Looper argument attaches to the calling thread's Looper; this
		// runs from a click, so handleMessage runs on the UI thread, where dialogs and activity
		// starts are allowed.
		mCropHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					dismissProgressDialog();
					mCropThread.interrupt();
					mCropThread = null;
					goBack(mReturnPath);
				}
			}
		};
		
		mCropThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Keeps the extension including the dot, e.g. "/sdcard/a.jpg" gives ".jpg"; with
				// no dot or no path the suffix is empty.
				String suffix=(path!=null && path.lastIndexOf(".")>=0)?path.substring(path.lastIndexOf(".")):"";
				String dir=CommonUtils.getImageCacheDir();
				String fileName=CommonUtils.getFileName(ImageType.CROP, suffix);
				mReturnPath=dir+"/"+fileName;
				Log.e("", "------->源文件大小： "+(path!=null?new File(path).length():0));
				// source files under 100 KB are saved without compression
				if(! TextUtils.isEmpty(path) && new File(path).length()<102400){
					CommonUtils.saveBitmap(bmp, mReturnPath);
				}else{
					// An empty or missing path also lands here, as does any source of 100 KB or
					// more, e.g. a 150 KB file is compressed before saving.
					mCompressedBmp=CompressUtils.compressBitmap(bmp);
					CommonUtils.saveBitmap(mCompressedBmp, mReturnPath);
				}
				// Only code 0 is handled, and it is sent after the file is written, so mReturnPath
				// is set when goBack reads it.
				mCropHandler.sendEmptyMessage(0);
			}
		});

		showProgressDialog();
		mCropThread.start();
	}

	@Override
	protected void request() {
		
	}
	
	@Override
	protected void bindData() {
		getIntentParams();
		setCropBitmap();
	}
	
	void getIntentParams(){
		Intent in=getIntent();
		Bundle bundle=in.getExtras();
		// The launching intent must carry extras with PATH and FROM; a missing FROM reads as 0,
		// which goBack ignores.
		path=bundle.getString("PATH");
		mFrom=bundle.getInt("FROM");
	}
	
	void setCropBitmap(){
		if(!TextUtils.isEmpty(path)){
			// Decoding samples the file within 480 by 800, then the result is scaled to the screen
			// size; if decoding returns null the crop view stays empty.
			bmp=BitmapUtils.decodeSampledBitmapFromFile(path, 480, 800);
			if(bmp!=null){
				bmp=CommonUtils.scalImage(bmp, mScreenWidth, mScreenHeight);
				mImage.setImageBitmap(bmp);
			}
		}
	}
	
	void goBack(String path){
		
		Bundle bun=new Bundle();
		// FROM is reused as a key but now holds the string RETURN_FROM, so the receiver gets both
		// the origin marker and the saved PATH.
		bun.putString("FROM", RETURN_FROM);
		bun.putString("PATH", path);
		
		// The two profile callers are started anew with request code 1, while the registration
		// caller gets the bundle as an activity result and this screen finishes.
		switch (mFrom) {
		case FROM_SET_PERSONAL_INFO:
			startActivityF(this, SetPersonalInfoActivity.class, bun, 1);
			break;
		case FROM_MORE_PERSONAL_INFO:
			startActivityF(this, MorePersonalInfoActivity.class, bun, 1);
			break;
		case FROM_REGISTER_INFO:
			Intent mResultIntent = new Intent();
			mResultIntent.putExtras(bun); 
			setResult(RESULT_OK,mResultIntent);
			finishA();
			break;
		}
		
	}
	
	
	void showProgressDialog(){
		mProgressDialog=new ProgressDialog(this);
		mProgressDialog.setMessage("正在保存...");
		mProgressDialog.show();
	}
	
	void dismissProgressDialog(){
		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
			mProgressDialog=null;
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
