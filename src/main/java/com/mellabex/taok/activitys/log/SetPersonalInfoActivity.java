/*
 * Lets a new user fill in a profile with an avatar, a nickname and interest tags. bindData adds a
 * fixed tag list to the FlowLayout and loads the avatar. If the launching intent has no extras,
 * the avatar is downloaded; otherwise it is decoded from the file a crop step named in PATH.
 * Tapping the avatar row toggles a dialog offering the camera or the album, and both results come
 * back through onActivityResult and go on to CropActivity with the image path. The nickname and
 * tag rows open their own editing screens.
 */
package com.mellabex.taok.activitys.log;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.main.CropActivity;
import com.mellabex.taok.activitys.my.ModifyInfoActivity;
import com.mellabex.taok.activitys.my.PersonalLabelsActivity;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.ImageType;
import com.mellabex.taok.utils.BitmapUtils;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.utils.FileUtils;
import com.mellabex.taok.utils.IntentUtils;
import com.mellabex.taok.utils.ViewUtils;
import com.mellabex.taok.utils.VolleyUtils;
import com.mellabex.taok.widgets.dialog.UpdateImageDialog;
import com.mellabex.taok.widgets.layout.FlowLayout;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.RoundedCornerImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 完善资料
 */
public class SetPersonalInfoActivity extends BaseActivity implements View.OnClickListener,
		UpdateImageDialog.OnCameraListener, UpdateImageDialog.OnImageStoreListener {

	TopBar mTopBar;

	RoundedCornerImageView mAvatar;

	FlowLayout mFlowLayout; // 标签

	Button mComplete;

	TextView mNickName;

	TextView mTvTabs;

	RelativeLayout mAvatarLayout;

	RelativeLayout mNickLayout;

	RelativeLayout mTabsLayout;

	/**
	 * Downloaded avatar bitmap; onDestroy recycles it and drops the reference.
	 */
	Bitmap mAvatarBmp;
	/**
	 * Destination file chosen in onCamera, kept here because handleCameraImage later reads the
	 * photo from this path rather than from the result intent.
	 */
	String mPicPath;
	VolleyUtils mVolley;
	/**
	 * Created on first use and reused, so its listeners are registered only once.
	 */
	UpdateImageDialog dialog;
	ImageRequest mImageRequest;

	/**
	 * Tag texts rendered by setTabsData; when null or empty, the placeholder text view is shown
	 * instead.
	 */
	List<String> mTabsData = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpersonalinfo);
		// 初始化View
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is cleared before recycle so it never draws a recycled bitmap.
		if (mAvatarBmp != null) {
			mAvatar.setImageBitmap(null);
			mAvatarBmp.recycle();
			mAvatarBmp = null;
		}
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.setPersonalInfo_topBar);
		mAvatar = (RoundedCornerImageView) findViewById(R.id.setPersonalInfo_avatar);
		mFlowLayout = (FlowLayout) findViewById(R.id.setPersonalInfo_FlowLayout);
		mComplete = (Button) findViewById(R.id.setPersonalInfo_next);
		mNickName = (TextView) findViewById(R.id.setPersonalInfo_nickName);
		mTvTabs = (TextView) findViewById(R.id.setPersonalInfo_Tabs);
		mAvatarLayout = (RelativeLayout) findViewById(R.id.setPersonalInfo_avatar_layout);
		mNickLayout = (RelativeLayout) findViewById(R.id.setPersonalInfo_nickName_layout);
		mTabsLayout = (RelativeLayout) findViewById(R.id.setPersonalInfo_Tabs_layout);
	}

	@Override
	protected void setEventListeners() {
		// 初始化事件
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});
		mComplete.setOnClickListener(this);
		mAvatarLayout.setOnClickListener(this);
		mNickLayout.setOnClickListener(this);
		mTabsLayout.setOnClickListener(this);
	}

	@Override
	protected void bindData() {

		// setTabsData appends views without clearing the layout, so bindData running twice would
		// duplicate every tag.
		mTabsData.add("洗车");
		mTabsData.add("美容");
		mTabsData.add("棋牌室");
		mTabsData.add("宠物寄养");
		mTabsData.add("蛋糕店");
		mTabsData.add("电影票");
		mTabsData.add("真人CS");

		setTabsData();
		// mVolley must be assigned before setAvatar, because requestImage calls it.
		mVolley = VolleyUtils.getInstance(this);
		setAvatar();

	}

	@Override
	protected void request() {

	}

	// 显示用户信息
	Bundle bundle;

	void setAvatar() {
		bundle = getIntent().getExtras();
		// Any extras at all take the crop branch, so extras without FROM "Crop" leave the avatar
		// unset instead of downloading the default.
		if (bundle == null) {
			requestImage("http://img0.imgtn.bdimg.com/it/u=1378937032,3383964240&fm=21&gp=0.jpg");
		} else {
			setCroppedAvatar();
		}
	}

	// 请求头像
	void requestImage(String url) {
		try {
			// The image is requested at 150x150; the bitmap is kept in mAvatarBmp so onDestroy can
			// recycle it, and mAvatar is null-checked before use.
			mVolley.requestImage(url, 150, 150, new VolleyUtils.OnImageDownloadListener() {
				@Override
				public void OnResponse(Bitmap bmp) {
					mAvatarBmp = bmp;
					if (mAvatar != null) {
						mAvatar.setImageBitmap(mAvatarBmp);
					}
				}

				@Override
				public void OnError(VolleyError error) {
					Log.e("", "----头像下载失败----");
					// On failure the bundled default avatar is shown instead.
					mAvatar.setImageResource(R.drawable.default_avatar);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 适用于剪切之后重新显示
	void setCroppedAvatar() {
		// 判断标志
		if (bundle != null && "Crop".equals(bundle.getString("FROM"))) {
			String path = bundle.getString("PATH");
			if (!TextUtils.isEmpty(path)) {
				// Decoded at 150x150 into a separate field from mAvatarBmp, so onDestroy does not
				// recycle this bitmap.
				mCropedAvatar = BitmapUtils.decodeSampledBitmapFromFile(path, 150, 150);
				mAvatar.setImageBitmap(mCropedAvatar);
			}
		}
	}

	Bitmap mCropedAvatar;

	// 显示标签
	void setTabsData() {
		if (mTabsData == null || mTabsData.size() == 0) {
			mTvTabs.setVisibility(View.VISIBLE);
			mFlowLayout.setVisibility(View.GONE); // 隐藏标签
		} else {
			mFlowLayout.setVisibility(View.VISIBLE);
			mTvTabs.setVisibility(View.GONE);

			// One TextView per tag; with the seven seeded entries the FlowLayout gets seven
			// children.
			for (String tab : mTabsData) {
				ViewUtils.addTextView(this, tab, mFlowLayout, true);
			}
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setPersonalInfo_avatar_layout: // 选择头像
			showUpdateAvatarDialog();
			break;
		case R.id.setPersonalInfo_nickName_layout: { // 设置昵称
			// The current nickname travels as CONTENT with FROM 0, request code 1.
			Bundle bundle = new Bundle();
			bundle.putInt("FROM", 0);
			bundle.putString("CONTENT", mNickName.getText().toString());
			startActivity(this, ModifyInfoActivity.class, bundle, 1);
			break;
		}
		case R.id.setPersonalInfo_Tabs_layout: // 设置标签
			startActivity(this, PersonalLabelsActivity.class, 1);
			break;
		}
	}

	// ---------选择更新相关------------
	void showUpdateAvatarDialog() {
		if (dialog == null) {
			dialog = new UpdateImageDialog(this);
			dialog.setOnTakeCameraListener(this);
			dialog.setOnSelectImageStoreListener(this);
		}
		// Each tap alternates between showing and hiding the same dialog.
		dialog.toggle();
	}

	// 从相册中选取图片
	@Override
	public void onImageStore() {
		// Request code 2 routes the picked image to saveBitmapFromAlbum in onActivityResult.
		IntentUtils.openImagAlbum(this, 2);
	}

	// 照相
	@Override
	public void onCamera() {
		String parentPath = CommonUtils.getImageCacheDir(); // 父目录
		String picName = CommonUtils.getFileName(ImageType.CAMERA, null); // 图片名
		// The path is stored before launching so handleCameraImage can find the file once the
		// camera returns with request code 1.
		mPicPath = parentPath + "/" + picName;
		File saveFile = FileUtils.getFile(parentPath, picName);
		IntentUtils.takeCamera(this, saveFile, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results are ignored, leaving mPicPath and the avatar unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: // 照相事件
				handleCameraImage();
				break;
			case 2: // 照片
				saveBitmapFromAlbum(data);
				break;
			}
		}
	}

	//----------------识别选择更新头像相关--------------------------
	// 保存相册的图片
	void saveBitmapFromAlbum(Intent data) {
		// The album Uri is resolved to a file path; an empty path ends quietly without opening the
		// crop screen.
		String path = CommonUtils.getPathFromUri(this, data.getData());
		if(!TextUtils.isEmpty(path)) {
			Bundle bundle = new Bundle();
			bundle.putString("PATH", path);
			bundle.putInt("FROM", 1);
			startActivity(this, CropActivity.class, bundle, 1);
		}
	}

	// 处理并保存相机图片
	void handleCameraImage() {
		// mPicPath is set only by onCamera, and a missing file means no photo was saved, so
		// nothing happens.
		if (!TextUtils.isEmpty(mPicPath)) {
			File file = new File(mPicPath);
			if (file.exists()) { // 进行裁剪
				// 解析图片
				Bitmap bmp = BitmapUtils.decodeSampledBitmapFromFile(mPicPath, 480, 800);
				if (bmp == null) { // 解析失败 ---- > 可能本身并非图片，或内存溢出
					return;
				}
				// 解析成功，旋转角度，并存储Bitmap
				int degree = CommonUtils.getPhotoDegree(mPicPath);
				// With degree 90, the bitmap is rotated and written back over mPicPath so the crop
				// screen reads an upright file; with degree 0 the file is left as taken.
				if (degree > 0) { // 需要旋转图片
					bmp = CommonUtils.rotateImage(degree, bmp);
					CommonUtils.saveBitmap(bmp, mPicPath);
				}

				Bundle bundle = new Bundle();
				bundle.putString("PATH", mPicPath);
				bundle.putInt("FROM", 1);
				startActivity(this, CropActivity.class, bundle, 1);
			}
		}
	}

}
