package com.mellabex.taok.zxing.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.junto.PaySucceedActivity;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.pay.PayProtocol;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.utils.TestUtils;
import com.mellabex.taok.widgets.dialog.InputPayPasswordDialog;
import com.mellabex.taok.widgets.layout.TopBar;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Scans a QR code with the camera. A pay code (JSON {"request":"pay","value":amount,"id":memberId}, as
 * JuntoPayActivity builds it) asks for the pay password, pays that member through /pay/scanPay and
 * opens PaySucceedActivity; any other code is only reported in a toast.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private TopBar mTopBar;
	private SurfaceView mPreview;
	private Camera mCamera;
	private int mPreviewWidth, mPreviewHeight;
	private boolean mHasSurface;
	/** True from a pay code's decode until its password dialog closes: frames are skipped meanwhile. */
	private boolean mHandling;
	/** True while a payment request is out, so a second tap sends nothing. */
	private boolean mPaying;
	/** The last code that was not a pay code, so holding the camera on it toasts once. */
	private String mLastText;
	private final QRCodeReader mReader = new QRCodeReader();
	private InputPayPasswordDialog mDialog;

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

	private void handleResult(String text) {
		Map<String, String> qr = CommonUtils.parseQRResult(text);
		if (qr != null && "pay".equals(qr.get("request")) && !TextUtils.isEmpty(qr.get("id"))
				&& !TextUtils.isEmpty(qr.get("value"))) {
			mHandling = true;
			inputPassword(qr.get("id"), qr.get("value"));
		} else if (!text.equals(mLastText)) {
			mLastText = text;
			showToastShort(this, "无法识别的二维码：" + text);
		}
	}

	/**
	 * Asks for the pay password; the dialog stays open on a wrong entry or a refused payment, and
	 * scanning resumes when it closes.
	 */
	private void inputPassword(final String memberId, final String value) {
		mDialog = new InputPayPasswordDialog(this, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPaying)
					return;
				String password = (String) v.getTag();
				if (TestUtils.isEmpty(password)) {
					showToastShort(getActivity(), getResources().getString(R.string.pay_password_cannot_be_empty));
				} else if (!TestUtils.isPasswordFormat(password)) {
					showToastShort(getActivity(), getResources().getString(R.string.pay_password_limit_toast));
				} else {
					pay(memberId, value, password);
				}
			}
		}, false);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mHandling = false;
			}
		});
		mDialog.show();
	}

	private void pay(String memberId, final String value, String password) {
		mPaying = true;
		final PayProtocol protocol = new PayProtocol();
		protocol.requestData(this, protocol.getUrl(), protocol.getParams(memberId, value, password),
				new ProtocolAbs.OnRespnseListener() {
					@Override
					public void onResponse(boolean success, String result) {
						mPaying = false;
						if (success) {
							mDialog.dismiss();
							Bundle bundle = new Bundle();
							bundle.putInt("FROM", 0);
							bundle.putString("VALUE", value);
							startActivityF(CaptureActivity.this, PaySucceedActivity.class, bundle);
						} else {
							showToastShort(getActivity(), protocol.getResaultMsg(result));
						}
					}
				}, new ProtocolAbs.OnErrorListener() {
					@Override
					public void onError(VolleyError error) {
						mPaying = false;
						// networkResponse is null when no response was received
						if (error.networkResponse != null)
							showToastShort(getActivity(), new String(error.networkResponse.data));
					}
				});
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
