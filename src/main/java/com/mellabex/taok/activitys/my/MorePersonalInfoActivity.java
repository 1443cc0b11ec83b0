/*
 * Shows and edits the signed-in member's profile: avatar, nickname, signature, city and label
 * chips. Profile data is loaded from /member/myInfo and written into the views. Nickname,
 * signature, labels and city are edited in other screens started with request codes 10–13, and
 * onActivityResult writes their results back. A new avatar comes from the camera or the album
 * (request codes 1 and 2), goes through CropActivity, and the cropped file arrives through
 * onNewIntent. There it is uploaded, its URL is posted to /member/updateAvatar, and only then is
 * it shown. mAvatarUrl and mChoosedLabelList are shared by the loading code, the editors and the
 * preview, and mCropedAvatar is held until onDestroy recycles it.
 */
package com.mellabex.taok.activitys.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.main.CropActivity;
import com.mellabex.taok.activitys.money.ImagePreViewActivity;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.ImageType;
import com.mellabex.taok.bean.LabelBean;
import com.mellabex.taok.bean.UClient;
import com.mellabex.taok.manager.SharePreferenceManager;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.login.UploadAvatarProtocol;
import com.mellabex.taok.protocols.my.PersonalInfoProtocol;
import com.mellabex.taok.utils.BitmapUtils;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.utils.FileUtils;
import com.mellabex.taok.utils.FrescoDisplayUtils;
import com.mellabex.taok.utils.IntentUtils;
import com.mellabex.taok.widgets.dialog.LoadingDialog;
import com.mellabex.taok.widgets.dialog.UpdateImageDialog;
import com.mellabex.taok.widgets.layout.FlowLayout;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.FrescoImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * 更多资料界面
 */
@SuppressLint("NewApi") public class MorePersonalInfoActivity extends BaseActivity implements View.OnClickListener,
    UpdateImageDialog.OnCameraListener, UpdateImageDialog.OnImageStoreListener {
  private TopBar mTopBar;

  private FrescoImageView mAvatarImg;
  private RelativeLayout mAvatarMore;
  private RelativeLayout mLabelsMore;
  private RelativeLayout mNickMore;
  private RelativeLayout mSignMore;
  private RelativeLayout mCityMore;

  private TextView mNickTv;
  private TextView mSignTv;
  private TextView mCityTv;
  private FlowLayout mLabelsLayout;

  private UploadAvatarProtocol mUploadAvatarProtocol;
  private PersonalInfoProtocol mPersonalInfoProtocol;

  private LoadingDialog mLoadingDialog;

  /**
   * Bitmap shown after a successful avatar update, kept so onDestroy can recycle it.
   */
  private Bitmap mCropedAvatar;

  private UpdateImageDialog mUpdateImageDialog;
  /**
   * Target file of the camera shot; the same path is also kept in preferences under camera_target.
   */
  private String mSavePicPath;

  /**
   * Labels drawn in the flow layout; sent to the label editor and replaced by its result or by a
   * reload.
   */
  private ArrayList<LabelBean> mChoosedLabelList = new ArrayList<LabelBean>();
  /**
   * Full avatar URL used by the preview screen; it stays empty until the profile loads or an
   * upload succeeds, and while it is empty a tap on the avatar does nothing.
   */
  private String mAvatarUrl;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_more_personal_info);

    // The protocols are created before init() so they exist for anything init() triggers.
    mUploadAvatarProtocol = new UploadAvatarProtocol();
    mPersonalInfoProtocol = new PersonalInfoProtocol();

    init();
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    // Frees the decoded avatar's pixels, and the field is cleared so nothing later touches a
    // recycled bitmap.
    if (mCropedAvatar != null) {
      mCropedAvatar.recycle();
      mCropedAvatar = null;
    }
  }

  @Override protected void initContentView() {
    mTopBar = (TopBar) findViewById(R.id.myPersonGeneralInfo_topBar);

    mAvatarImg = (FrescoImageView) findViewById(R.id.my_avatar);
    mAvatarMore = (RelativeLayout) findViewById(R.id.my_avatar_more);
    mLabelsMore = (RelativeLayout) findViewById(R.id.my_labels_more);
    mNickMore = (RelativeLayout) findViewById(R.id.my_nick_more);
    mSignMore = (RelativeLayout) findViewById(R.id.my_sign_more);
    mCityMore = (RelativeLayout) findViewById(R.id.my_city_more);

    mLabelsLayout = (FlowLayout) findViewById(R.id.my_labels_layout);
    mNickTv = (TextView) findViewById(R.id.my_nick_content);
    mSignTv = (TextView) findViewById(R.id.my_sign_content);
    mCityTv = (TextView) findViewById(R.id.my_city_content);
    FrescoDisplayUtils.setRoundRadius(mAvatarImg, 10.0F);
  }

  @Override protected void setEventListeners() {
    mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {

      @Override public void onLeftClick(View view) {
        finishA();
      }
    });

    mAvatarMore.setOnClickListener(this);
    mNickMore.setOnClickListener(this);
    mSignMore.setOnClickListener(this);
    mLabelsMore.setOnClickListener(this);
    mCityMore.setOnClickListener(this);

    mAvatarImg.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (!TextUtils.isEmpty(mAvatarUrl)) {
          Bundle bundle = new Bundle();
          bundle.putString("url", mAvatarUrl);
          bundle.putInt("flag", 1);
          startActivity(getActivity(), ImagePreViewActivity.class, bundle);

        }
      }
    });
  }

  @Override protected void bindData() {
    refreshData();
  }

  /**
   * 刷新界面数据
   */
  private void refreshData() {
    // The loading dialog object is reused across calls, and both the response and the error path
    // hide it.
    mLoadingDialog = showLoadingDialog(mLoadingDialog);
    mPersonalInfoProtocol.requestData(getActivity(), "/member/myInfo",
        mPersonalInfoProtocol.getPersonalInfoParams(), new ProtocolAbs.OnRespnseListener() {

          @Override public void onResponse(boolean success, String result) {
            hideLoadingDialog(mLoadingDialog);
            if (success) {
              UClient mUserClient = mPersonalInfoProtocol.getPersonalInfo(result);
              // A null parse result leaves the previous values on screen and shows no message.
              if (mUserClient != null) {
                mNickTv.setText(mUserClient.getNickName());
                mSignTv.setText(mUserClient.getSignature());
                mCityTv.setText(mUserClient.getCity());
                mAvatarUrl = mUserClient.getAvatarUrl();
                requestImage(mUserClient.getAvatarUrl());

                // 更新标签列表
                mChoosedLabelList = (ArrayList<LabelBean>) mUserClient.getTabs();
                refreshLabelLayout(mChoosedLabelList);
              }
            } else {
              showToastShort(getActivity(), mPersonalInfoProtocol.getResaultMsg(result));
            }
          }
        }, new ProtocolAbs.OnErrorListener() {
          @Override public void onError(VolleyError error) {
            hideLoadingDialog(mLoadingDialog);
            // Only errors that carry an HTTP response show a toast, with the raw body decoded in
            // the default charset; timeouts and connection failures stay silent.
            if (error.networkResponse != null) {
              showToastShort(getActivity(), new String(error.networkResponse.data));
            }
          }
        });
  }

  /**
   * 刷新标签布局
   */
  private void refreshLabelLayout(ArrayList<LabelBean> labelList) {
    // Clearing first keeps repeated refreshes from stacking duplicate chips; a null or empty list
    // leaves the layout empty.
    mLabelsLayout.removeAllViews();
    if (labelList == null || labelList.size() <= 0) {
      return;
    }
    // One params object with 15-pixel margins on every side is shared by all chips.
    ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.setMargins(15, 15, 15, 15);
    for (int i = 0; i < labelList.size(); i++) {
      TextView view = new TextView(getActivity());
      view.setBackgroundResource(R.drawable.group_item_bg);
      view.setTextColor(getActivity().getResources().getColor(R.color.textColor_5a5a5a));
      view.setText(labelList.get(i).getName());
      mLabelsLayout.addView(view, lp);
    }
    mLabelsLayout.requestLayout();
  }

  @Override protected void request() {
  }

  @Override public Activity getActivity() {
    return this;
  }

  @Override public void onClick(View v) {
    // Every row tap is ignored unless the login check passes.
    if (!CommonUtils.isLoginStatus(getActivity())) {
      return;
    }

    // Request codes 10–13 here must match the cases handled in onActivityResult.
    switch (v.getId()) {
      // 头像
      case R.id.my_avatar_more:
        showUpdateAvatarDialog();
        break;
      case R.id.my_nick_more:
        Intent mIntent = new Intent(getActivity(), ModifyInfoActivity.class);
        Bundle mBundle = new Bundle();
        // The nickname row sends FROM 0 and the signature row sends FROM 1, each with its current
        // text, to the same editor screen.
        mBundle.putInt("FROM", 0);
        mBundle.putString("CONTENT", mNickTv.getText().toString());
        mIntent.putExtras(mBundle);
        GoToForResult(mIntent, null, 10);
        break;
      case R.id.my_sign_more:
        Intent signIntent = new Intent(getActivity(), ModifyInfoActivity.class);
        Bundle signBundle = new Bundle();
        signBundle.putInt("FROM", 1);
        signBundle.putString("CONTENT", mSignTv.getText().toString());
        signIntent.putExtras(signBundle);
        GoToForResult(signIntent, null, 11);
        break;
      case R.id.my_labels_more:
        Intent labelsIntent = new Intent(getActivity(), PersonalLabelsActivity.class);
        Bundle bundle = new Bundle();
        // Current labels go out under ChoosedLabelList, the same key that case 12 of
        // onActivityResult reads back.
        bundle.putParcelableArrayList("ChoosedLabelList", mChoosedLabelList);
        labelsIntent.putExtras(bundle);
        GoToForResult(labelsIntent, null, 12);
        break;
      case R.id.my_city_more:
        Intent mCityIntent = new Intent(getActivity(), ModifyCityActivity.class);
        GoToForResult(mCityIntent, null, 13);
        break;
    }
  }

  void requestImage(String mUrl) {
    FrescoDisplayUtils.displayImage(mUrl, mAvatarImg);
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // setIntent makes getIntent() return this new intent, which updateCropAvatar reads; without it
    // the extras of the original launch would be seen.
    setIntent(intent);

    updateCropAvatar();
  }

  /**
   * 更新截取的头像
   */
  private void updateCropAvatar() {
    Bundle mBundle = getIntent().getExtras();

    if (mBundle == null) {
      return;
    }

    String mFrom = mBundle.getString("FROM");

    // Only an intent with FROM equal to "Crop" and a non-empty PATH starts an upload; any other
    // intent is ignored.
    if ("Crop".equals(mFrom)) {
      final String path = mBundle.getString("PATH");
      if (!TextUtils.isEmpty(path)) {
        File file = CommonUtils.getFile(path);
        Log.e("", "上传文件大小： " + file.length());
        // 上传头像
        mUploadAvatarProtocol.uploadAvatar(file, new UploadAvatarProtocol.OnAvatarResponseListener() {

          @Override public void onAvatarUploadResponse(boolean mSuccess, String mResult) {
            if (mSuccess) {
              // The full URL feeds the preview, while the parsed value is what gets sent to
              // /member/updateAvatar.
              mAvatarUrl = mUploadAvatarProtocol.parseFullUrl(mResult);
              final String mUlr = mUploadAvatarProtocol.parse(mResult);
              updateAvatarUrl(path, mUlr);
            } else {
              showToast2s(getActivity(), mResult);
            }
          }

          @Override public void onAvatarUploadError() {
            showToast2s(getActivity(), "头像上传失败");
          }
        });
      }
    }
  }

  /**
   * 更新头像URL
   */
  private void updateAvatarUrl(final String path, String avatarUrl) {
    // The local crop file is decoded, sampled toward 150×150, and shown only after the server
    // accepts the new URL, so a failed update leaves the old image on screen.
    mPersonalInfoProtocol.requestData(getActivity(), "/member/updateAvatar",
        mPersonalInfoProtocol.getUpdateAvatarParams(getActivity(), avatarUrl), new ProtocolAbs.OnRespnseListener() {
          @Override public void onResponse(boolean success, String result) {
            if (success) {
              mCropedAvatar = BitmapUtils.decodeSampledBitmapFromFile(path, 150, 150);
              mAvatarImg.setImageBitmap(mCropedAvatar);
            } else {
              showToastShort(getActivity(), mPersonalInfoProtocol.getResaultMsg(result));
            }
          }
        }, new ProtocolAbs.OnErrorListener() {
          @Override public void onError(VolleyError error) {
            if (error.networkResponse != null) {
              showToastShort(getActivity(), new String(error.networkResponse.data));
            }
          }
        });
  }

  // ---------------------- 头像更新 ---------------------------------

  /**
   * 显示头像设置的dialog
   */
  void showUpdateAvatarDialog() {
    // The dialog and its two listeners are set up on first use, and later taps reuse the same
    // instance.
    if (mUpdateImageDialog == null) {
      mUpdateImageDialog = new UpdateImageDialog(getActivity());
      mUpdateImageDialog.setOnTakeCameraListener(this);
      mUpdateImageDialog.setOnSelectImageStoreListener(this);
    }
    mUpdateImageDialog.toggle();
  }

  void saveBitmapFromAlbum(Intent data) {
    //get path
    String path = CommonUtils.getPathFromUri(getActivity(), data.getData());
    if (!TextUtils.isEmpty(path)) {
      Log.e("", "从相册得到的图片大小： " + new File(path).length());
      Bundle bundle = new Bundle();
      bundle.putString("PATH", path);
      bundle.putInt("FROM", 2);
      startActivity(getActivity(), CropActivity.class, bundle, 1);
    }
  }

  void handleCameraImage() {
    // The path is read back from preferences and cleared there at once, so it survives recreation
    // of the activity while the camera runs, and a later result cannot pick up a stale path.
    mSavePicPath = SharePreferenceManager.getSpreferenceData_String(this, "camera_target");
    SharePreferenceManager.putSpreferenceData_String(this, "camera_target", "");
    if (!TextUtils.isEmpty(mSavePicPath)) {
      File file = new File(mSavePicPath);
      if (file.exists()) {
        // Sampled decode bounded by 480×800 keeps memory use down for large photos.
        Bitmap bmp = BitmapUtils.decodeSampledBitmapFromFile(mSavePicPath, 480, 800);
        if (bmp != null) {

          // 获取并调整角度
          int angle = CommonUtils.getPhotoDegree(mSavePicPath);
          // When a rotation angle is reported, the upright bitmap overwrites the file so the crop
          // screen receives it already turned.
          if (angle > 0) {
            bmp = CommonUtils.rotateImage(angle, bmp);
            CommonUtils.saveBitmap(bmp, mSavePicPath);
          }
          Log.e("", "--------> 拍照得到的图片大小： " + new File(mSavePicPath).length());
          Bundle bundle = new Bundle();
          bundle.putString("PATH", mSavePicPath);
          bundle.putInt("FROM", 2);
          startActivity(getActivity(), CropActivity.class, bundle, 1);
        }
      }
    }
  }

  @Override public void onImageStore() {
    //from album
    IntentUtils.openImagAlbum(getActivity(), 2);
  }

  @Override public void onCamera() {
    // from camera
    String dir = CommonUtils.getImageCacheDir();
    String fileName = CommonUtils.getFileName(ImageType.CAMERA, null);
    mSavePicPath = dir + "/" + fileName;
    // The path is saved to preferences before the camera starts; handleCameraImage relies on that
    // copy rather than on the field.
    SharePreferenceManager.putSpreferenceData_String(this, "camera_target", mSavePicPath);

    File saveFile = FileUtils.getFile(dir, fileName);
    IntentUtils.takeCamera(getActivity(), saveFile, 1);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Cancelled or failed results are dropped, so no edit or image handling runs.
    if (resultCode != RESULT_OK) {
      return;
    }

    switch (requestCode) {
      case 1:
        handleCameraImage();
        break;
      case 2:
        saveBitmapFromAlbum(data);
        break;
      case 10:
        if (data.getExtras() != null) {
          mNickTv.setText(data.getExtras().getString("CONTENT"));
        }
        break;
      case 11:
        if (data.getExtras() != null) {
          mSignTv.setText(data.getExtras().getString("CONTENT"));
        }
        break;
      case 12:
        // Replaces the label list with the editor's result and redraws the chips.
        mChoosedLabelList = data.getExtras().getParcelableArrayList("ChoosedLabelList");
        refreshLabelLayout(mChoosedLabelList);
        break;
      case 13:
        if (data.getExtras() != null) {
          mCityTv.setText(data.getExtras().getString("CITY"));
        }
        break;
      default:
        break;
    }
  }
}
