/*
 * Second step of sign-up: it collects a password, a nickname, an optional inviter mobile number,
 * an uploaded avatar and chosen labels, then posts them with the mobile number and verification
 * code carried in the launching intent. An avatar comes from the camera (request 1) or the album
 * (request 2) and passes through CropActivity (REQUEST_CODE_CROP). It is uploaded as soon as the
 * crop returns, and only the returned server URL is kept for registration. Labels come back from
 * PersonalLabelsActivity as a parcelable list, which is turned into an ID string for the request
 * and into names for the on-screen chips. The isRequesting flag lets only one registration attempt
 * run at a time.
 */
package com.mellabex.taok.activitys.log;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.main.CropActivity;
import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.my.PersonalLabelsActivity;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.bean.Host;
import com.mellabex.taok.bean.ImageType;
import com.mellabex.taok.bean.LabelBean;
import com.mellabex.taok.manager.SharePreferenceManager;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.login.RegisterProtocol;
import com.mellabex.taok.protocols.login.UploadAvatarProtocol;
import com.mellabex.taok.utils.BitmapUtils;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.utils.EncriptUtils;
import com.mellabex.taok.utils.FileUtils;
import com.mellabex.taok.utils.IntentUtils;
import com.mellabex.taok.utils.TestUtils;
import com.mellabex.taok.utils.ViewUtils;
import com.mellabex.taok.widgets.dialog.UpdateImageDialog;
import com.mellabex.taok.widgets.layout.FlowLayout;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.RoundedCornerImageView;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class RegisterInfoActivity extends BaseActivity implements View.OnClickListener,
		UpdateImageDialog.OnCameraListener, UpdateImageDialog.OnImageStoreListener {
	
	/**
	 * The labels and crop codes differ from the literal 1 and 2 used for camera and album, so
	 * onActivityResult can tell all four results apart.
	 */
	public static final int REQUEST_CODE_LABELS = 255;
	public static final int REQUEST_CODE_CROP = 239;
	/**
	 * Sent as "FROM" to PersonalLabelsActivity; RETURN_FROM_REGISTER is the "FROM" value setAvatar
	 * expects in the incoming extras.
	 */
	public static final String FROM_REGISTERINFO_FLAG = "FLAG_FROM_REGISTERINFO";
	public static final String RETURN_FROM_REGISTER = "FROM_REGISTER";
	
	TopBar mTopBar;
	RoundedCornerImageView mAvatar;
	ToggleButton mToggle;
	RelativeLayout mAvatarLayout;
	RelativeLayout mTabLayout;
	EditText mPassword;
	EditText mNickName;
	EditText mInvitationCode;
	TextView mTvTab;
	FlowLayout mFlowLayout;
	Button mComplete;
	
	ImageRequest mImageRequest;
	RegisterProtocol mRegisterProtocol;
	UploadAvatarProtocol mUploadAvatarProtocol;
	
	UpdateImageDialog dialog;
	
	/**
	 * Labels currently chosen. They are handed to the labels screen on each visit and replaced
	 * wholesale by the list it returns.
	 */
	ArrayList<LabelBean> mTabsList = new ArrayList<LabelBean>();
	
	/**
	 * ID string built from mTabsList by CommonUtils.getArrString; while it is empty, verEditable
	 * refuses to register.
	 */
	String mLableIds;
	String mMobile;
	String mVCode;
	/**
	 * Target file for the camera, set in onCamera before the camera opens so handleCameraImage can
	 * find the photo afterwards.
	 */
	String mPicPath;
	/**
	 * Server URL parsed from a successful upload, not the local crop path; registration sends this
	 * value and verEditable requires it.
	 */
	String mUploadAvatarPath;
	
	Bitmap mCropedAvatar;
	ProgressDialog mProgressDialog;
	
	Bundle bundle;
	
	/**
	 * True while a registration attempt is in flight. It is cleared on validation failure, server
	 * failure, network error, and after navigating on success.
	 */
	boolean isRequesting = false;
	
	/**
	 * The layout must be set before init() so the findViewById lookups in initContentView can find
	 * their views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_info);
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.registerInfo_topBar);
		mAvatar = (RoundedCornerImageView) findViewById(R.id.registerInfo_avatar);
		mToggle = (ToggleButton) findViewById(R.id.registerInfo_toggle_password);

		mAvatarLayout = (RelativeLayout) findViewById(R.id.registerInfo_avatar_layout);
		mTabLayout = (RelativeLayout) findViewById(R.id.registerInfo_tab_layout);

		mPassword = (EditText) findViewById(R.id.registerInfo_edit_password);
		mNickName = (EditText) findViewById(R.id.registerInfo_nickName);
		mInvitationCode = (EditText) findViewById(R.id.registerInfo_invitationCode);
		mTvTab = (TextView) findViewById(R.id.registerInfo_tv_tab);
		mFlowLayout = (FlowLayout) findViewById(R.id.registerInfo_FlowLayout);

		mComplete = (Button) findViewById(R.id.registerInfo_next);

	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});
		
		mToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				changePasswordShown(isChecked);
			}
		});
		
		mAvatarLayout.setOnClickListener(this);
		mTabLayout.setOnClickListener(this);
		mComplete.setOnClickListener(this);
	}

	@Override
	protected void bindData() {
		setAvatar();
	}
	
	
	/**
	 * Mobile and verification code are read only when the extras carry "FROM" equal to
	 * RETURN_FROM_REGISTER; otherwise both stay null and the default avatar is not set here.
	 */
	void setAvatar() {
		bundle = getIntent().getExtras(); 
		if (bundle != null) {
			String from = bundle.getString("FROM");
			if (from.equals(RETURN_FROM_REGISTER)) {
				mMobile = bundle.getString("Mobile");
				mVCode = bundle.getString("VCode");
				
				mAvatar.setImageResource(R.drawable.default_avatar);
			}
		}
	}
	
	/**
	 * An empty path leaves the current image untouched. Otherwise the file is decoded through
	 * BitmapUtils with a 150 by 150 target and shown.
	 */
	void setCroppedAvatar(String picPath) {
		if (!TextUtils.isEmpty(picPath)) {
			mCropedAvatar = BitmapUtils.decodeSampledBitmapFromFile(picPath, 150, 150);
			mAvatar.setImageBitmap(mCropedAvatar);
		}
	}
	
	/**
	 * The progress dialog shown here is dismissed in both callbacks, so it closes whether the
	 * upload succeeds, is rejected or errors out.
	 */
	void updateAvatar(final String picPath) {
		if (mUploadAvatarProtocol == null) {
			mUploadAvatarProtocol = new UploadAvatarProtocol();
		}
		showProgressDialog();
		
		File file = CommonUtils.getFile(picPath);
		
		mUploadAvatarProtocol.uploadAvatar(file, new UploadAvatarProtocol.OnAvatarResponseListener() {
			
			@Override
			public void onAvatarUploadResponse(boolean isSuccess, String result) {
				if (isSuccess) {
					String picUrl = mUploadAvatarProtocol.parse(result);
					
					showToast2s(RegisterInfoActivity.this, "头像上传成功");
					mUploadAvatarPath = picUrl;
					Log.e("", "---头像上传成功返回路径： " + picUrl);
					
					// The local crop is shown only after the upload succeeds, so the preview never
					// shows an image the server does not have.
					setCroppedAvatar(picPath);
				} else {
					showToast2s(RegisterInfoActivity.this, result);
				}
				dismissProgressDialog();
			}
			
			@Override
			public void onAvatarUploadError() {
				showToast2s(RegisterInfoActivity.this, "头像上传失败");
				dismissProgressDialog();
			}
		});
		
	}
	
	/**
	 * Field values are read when this is called. On success the parsed Host becomes the logged-in
	 * user, the mobile number and the EncriptUtils hash of the password are stored under the
	 * last_login keys, and the My page is flagged for refresh before navigating.
	 */
	void requestRegister() {
		if (mRegisterProtocol == null) {
			mRegisterProtocol = new RegisterProtocol();
		}
		
		mRegisterProtocol.requestData(RegisterInfoActivity.this, 
				mRegisterProtocol.getRegisterUrl(), 
				mRegisterProtocol.getRegisterParams(
						mMobile, mPassword.getText().toString(), 
						mUploadAvatarPath, 
						mNickName.getText().toString(),
						mLableIds, 
						mVCode,
						mInvitationCode.getText().toString()
				),
				new ProtocolAbs.OnRespnseListener() {
					@Override
					public void onResponse(boolean isSuccess, String result) {
						if (isSuccess) {
							Host user = mRegisterProtocol.parseRegister(RegisterInfoActivity.this, result);
							
							BaseApplication.hasLogined = true;
							BaseApplication.getInstance().mLoginHost = user;
							
							SharePreferenceManager.putSpreferenceData_String(
									RegisterInfoActivity.this, "last_login_username", mMobile);
							SharePreferenceManager.putSpreferenceData_String(
									RegisterInfoActivity.this, "last_login_password", EncriptUtils.hashPassword(mPassword.getText().toString()));
							
							mApplication.isMyNeedRefresh = true;
							
							setRegisterResult();
						} else {
							showToast2s(RegisterInfoActivity.this, mRegisterProtocol.getResultMsg());
							// Clearing the flag lets the user press complete again after a
							// rejected registration.
							isRequesting = false;
						}
					}
				}, new ProtocolAbs.OnErrorListener() {
					@Override
					public void onError(VolleyError error) {
						Log.e("", "ErrorListener：  " + error.getMessage());
						// no response body when the request failed before reaching the server
						if (error.networkResponse != null && error.networkResponse.data != null) {
							showToast2s(RegisterInfoActivity.this, new String(error.networkResponse.data));
						}
						isRequesting = false;
					}
				});
	}
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP makes Android remove the activities above an existing MainActivity,
	 * this screen included, instead of stacking a new copy on top.
	 */
	void setRegisterResult() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		GoTo(intent, 1);
		isRequesting = false;
		
	}
	
	/**
	 * Checks run in a fixed order, and the first failure shows its own toast and returns false.
	 * Emptiness is tested before format, so an empty password gets the "enter" message rather than
	 * the length hint. The invitation code is optional: an empty code passes, and only a non-empty
	 * one must satisfy TestUtils.isMobileNumber.
	 */
	boolean verEditable() {
		boolean editable = false;
		
		if (TextUtils.isEmpty(mPassword.getText().toString())) {
			showToast2s(RegisterInfoActivity.this, "请输入密码");
		} else if (TextUtils.isEmpty(mNickName.getText().toString())) {
			showToast2s(RegisterInfoActivity.this, "请输入昵称");
		} else if (!TestUtils.isPasswordFormat(mPassword.getText().toString())) {
			showToast2s(RegisterInfoActivity.this, "密码可设置为6-16位英文或数字");
		} else if (!TestUtils.isHostFormat(mNickName.getText().toString())) {
			showToast2s(RegisterInfoActivity.this, "昵称限2-10个汉字、英文或数字");
		} else if (TextUtils.isEmpty(mUploadAvatarPath)) {
			showToast2s(RegisterInfoActivity.this, "请设置头像");
		} else if (TextUtils.isEmpty(mLableIds)) {
			showToast2s(RegisterInfoActivity.this, "请设置个性标签");
		} else if (!TextUtils.isEmpty(mInvitationCode.getText().toString())
				&& !TestUtils.isMobileNumber(mInvitationCode.getText().toString())) {
			showToast2s(RegisterInfoActivity.this, "请输入正确的邀请人手机号");
		} else {
			editable = true;
		}
		return editable;
	}
	
	@Override
	protected void request() {
		
	}
	
	/**
	 * HideReturnsTransformationMethod shows the typed characters; PasswordTransformationMethod
	 * masks them.
	 */
	void changePasswordShown(boolean isPasswordVisible) {
		if (isPasswordVisible) {
			mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}
	
	/**
	 * The dialog is built once, with this activity as both camera and album listener; each later
	 * tap only toggles it.
	 */
	void showUpdateAvatarDialog() {
		if (dialog == null) {
			dialog = new UpdateImageDialog(this);
			dialog.setOnTakeCameraListener(this);
			dialog.setOnSelectImageStoreListener(this);
		}
		dialog.toggle();
	}
	
	/**
	 * Reuses a live dialog or builds a new one, because dismissProgressDialog nulls the field.
	 */
	void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("头像上传中...");
		}
		mProgressDialog.show();
	}
	
	void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public Activity getActivity() {
		return RegisterInfoActivity.this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerInfo_avatar_layout:
			showUpdateAvatarDialog();
			break;
		case R.id.registerInfo_tab_layout:
			// The current selection goes along so the labels screen can start from it.
			Bundle bundle = new Bundle();
			bundle.putString("FROM", FROM_REGISTERINFO_FLAG);
			bundle.putParcelableArrayList("ChoosedLabelList", mTabsList);
			
			startForResult(RegisterInfoActivity.this, PersonalLabelsActivity.class, bundle, REQUEST_CODE_LABELS);
			break;
		case R.id.registerInfo_next:
			// Set before validation so a second tap cannot start a duplicate request; reset right
			// away when validation fails.
			if (!isRequesting) {
				isRequesting = true;
				
				if (verEditable()) {
					requestRegister();
				} else {
					isRequesting = false;
				}
				
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onImageStore() {
		// request code 2: image picked from the album
		IntentUtils.openImagAlbum(this, 2);
	}
	
	/**
	 * The album URI is resolved to a file path. If no path can be found, nothing happens and the
	 * crop screen is not opened.
	 */
	void saveBitmapFromAlbum(Intent data) {
		String avatarPath = CommonUtils.getPathFromUri(RegisterInfoActivity.this, data.getData());
		if (!TextUtils.isEmpty(avatarPath)) {
			Bundle bundle = new Bundle();
			bundle.putString("PATH", avatarPath);
			bundle.putInt("FROM", 3);
			startForResult(this, CropActivity.class, bundle, REQUEST_CODE_CROP);
		}
	}

	@Override
	public void onCamera() {
		String dir = CommonUtils.getImageCacheDir();
		String fileName = CommonUtils.getFileName(ImageType.CAMERA, null);
		// Stored before the camera launches because onActivityResult does not get the path back
		// from the camera.
		mPicPath = dir + "/" + fileName;
		
		File savDir = FileUtils.getFile(dir, fileName);
		
		// request code 1: photo taken with the camera
		IntentUtils.takeCamera(this, savDir, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results of any request are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				handleCameraImage();
				break;
			case 2:
				if (data != null) {
					saveBitmapFromAlbum(data);
				}
				break;
			case REQUEST_CODE_CROP:
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String picPath = bundle.getString("PATH");
						updateAvatar(picPath);
					}
				}
				break;
			case REQUEST_CODE_LABELS:
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// Replaces the old selection entirely, then rebuilds both the ID string
						// and the chips from it.
						mTabsList = bundle.getParcelableArrayList("ChoosedLabelList");
						
						mLableIds = CommonUtils.getArrString(mTabsList); //标签ID组合成字符串
						String mNameStr = CommonUtils.getArrName(mTabsList); //标签Name组合成字符串
						
						addLabels(mNameStr);
					}
				}
				break;
			default:
				break;
			}
		}
		

		
	}
	
	/**
	 * The photo is decoded with a 480 by 800 target. When CommonUtils.getPhotoDegree reports a
	 * positive angle, for example 90, the bitmap is rotated and written back over mPicPath, so the
	 * cropper reads an upright file. A missing file or a null bitmap skips the crop.
	 */
	void handleCameraImage() {
		if (!TextUtils.isEmpty(mPicPath)) {
			File file = new File(mPicPath);
			if (file.exists()) {
				Bitmap bmp = BitmapUtils.decodeSampledBitmapFromFile(mPicPath, 480, 800);
				if (bmp != null) {
					int degree = CommonUtils.getPhotoDegree(mPicPath);
					if (degree > 0) {
						bmp = CommonUtils.rotateImage(degree, bmp);
						CommonUtils.saveBitmap(bmp, mPicPath);
					}
					
					Bundle bundle = new Bundle();
					bundle.putString("PATH", mPicPath);
					bundle.putInt("FROM", 3);
					startForResult(this, CropActivity.class, bundle, REQUEST_CODE_CROP);
				}
				
			}
		}
	}
	
	void addLabels(String labelStr) {
		// Existing chips are cleared first so a repeated selection does not pile up duplicates.
		mFlowLayout.removeAllViews();
		
		if (!TextUtils.isEmpty(labelStr)) {
			// Names are split on commas, and empty pieces are skipped. For example "a,,b" yields
			// the chips "a" and "b".
			String[] labelNames = labelStr.split(",");
			if (labelNames != null && labelNames.length > 0) {
				mTvTab.setVisibility(View.GONE);
				mFlowLayout.setVisibility(View.VISIBLE);
				
				for (int i = 0; i < labelNames.length; i++) {
					String name = labelNames[i];
					if (!TextUtils.isEmpty(name)) {
						ViewUtils.addTextView(RegisterInfoActivity.this, name, mFlowLayout, true);
					}
				}
			}
		}
	}
	
}
