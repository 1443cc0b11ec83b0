package com.mellabex.taok.zxing.android;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.junto.JuntoPayActivity;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.widgets.layout.TopBar;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Scans a QR code with the camera. A pay code (JSON {"request":"pay","value":amount,"id":memberId}, as
 * JuntoPayActivity builds it, or without "value" as MyQRCodeActivity does) goes on to JuntoPayActivity,
 * which pays that member; any other code is only reported in a toast.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private TopBar mTopBar;
	private SurfaceView mPreview;
	private Camera mCamera;
	private int mPreviewWidth, mPreviewHeight;
	private boolean mHasSurface;
	/** True once a pay code is decoded: later frames are skipped. */
	private boolean mHandling;
	/** The last code that was not a pay code, so holding the camera on it toasts once. */
	private String mLastText;
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.capture_topbar);
		mPreview = (SurfaceView) findViewById(R.id.capture_preview);
		mPreview.getHolder().addCallback(this);
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});
	}

	@Override
	protected void bindData() {
	}

	@Override
	protected void request() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	/**
	 * Opens the back camera and starts handing its frames to onPreviewFrame; the preview itself starts
	 * once the surface exists.
	 */
	private void openCamera() {
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			showToastShort(this, "无法打开相机");
			return;
		}
		Camera.Parameters params = mCamera.getParameters();
		List<String> focusModes = params.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			mCamera.setParameters(params);
		}
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		mPreviewWidth = size.width;
		mPreviewHeight = size.height;
		// The screen is portrait and the sensor landscape; decoding does not care about the turn.
		mCamera.setDisplayOrientation(90);
		mCamera.setPreviewCallback(this);
		startPreview();
	}

	private void startPreview() {
		if (mCamera == null || !mHasSurface)
			return;
		try {
			mCamera.setPreviewDisplay(mPreview.getHolder());
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	/**
	 * Decodes one preview frame (NV21: its first width*height bytes are the luminance plane).
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mHandling || data == null)
			return;
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewWidth, mPreviewHeight,
				0, 0, mPreviewWidth, mPreviewHeight, false);
		String text;
		try {
			text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return;
		} finally {
			mReader.reset();
		}
		handleResult(text);
	}

	/**
	 * A pay code opens JuntoPayActivity to pay its member (its amount filled in when the code has one)
	 * and closes the scanner; any other code is only reported.
	 */
	private void handleResult(String text) {
		Map<String, String> qr = CommonUtils.parseQRResult(text);
		if (qr != null && "pay".equals(qr.get("request")) && !TextUtils.isEmpty(qr.get("id"))) {
			mHandling = true;
			Bundle bundle = new Bundle();
			bundle.putInt("FROM", 0);
			bundle.putString("ID", qr.get("id"));
			bundle.putString("MONEY", qr.get("value"));
			startActivityF(this, JuntoPayActivity.class, bundle);
		} else if (!text.equals(mLastText)) {
			mLastText = text;
			showToastShort(this, "无法识别的二维码：" + text);
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
