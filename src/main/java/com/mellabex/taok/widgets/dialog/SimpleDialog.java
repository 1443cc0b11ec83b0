/*
 * Shows a confirm dialog with a message, a positive button and a cancel button, plus a text field
 * when dialogType asks for one. onCreate binds the views and sizes the window to 87 percent of the
 * display width. It wraps both caller listeners so that every button click runs the caller's
 * listener first and then dismisses the dialog. For INPUT_DIALOG the positive listener gets the
 * field text as the clicked view's tag.
 */
package com.mellabex.taok.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mellabex.taok.R;

public class SimpleDialog extends Dialog{
	/**
	 * Accepted dialogType values. Any other value skips the switch and leaves the cancel button
	 * and input field as the layout declares them.
	 */
	public static final int SIMPLE_DIALOG = 0;
	public static final int INPUT_DIALOG = 2;

	private TextView mDesTV;
	private EditText mEdt;
	private Context mContext;
	private String mDes;
	private String mHint;
	private String mCancelDes;
	private String mPositiveDes;
	private Button mCancelBtn;
	private Button mPositiveBtn;
	private int mDialogType;
	private View.OnClickListener mCancelListener;
	private View.OnClickListener mPositiveListener;
	private int dismissable = -1;
	
	public SimpleDialog(Context context, String des, String hint, String cancelDes, String positiveDes,
			final View.OnClickListener cancelListener, final View.OnClickListener positiveListener, int dialogType) {
		super(context, R.style.SimpleDialogStyle);
		mContext = context;
		mDes = des;
		mHint = hint;
		mCancelDes = cancelDes;
		mPositiveDes = positiveDes;
		mCancelListener = cancelListener;
		mPositiveListener = positiveListener;
		mDialogType = dialogType;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_dialog);
		mDesTV = (TextView)findViewById(R.id.dialog_message);
		mEdt = (EditText)findViewById(R.id.dialog_input_edt);
		mCancelBtn = (Button) findViewById(R.id.dialog_cancel_btn);
		mPositiveBtn = (Button) findViewById(R.id.dialog_positive_btn);
		switch(mDialogType){
		case SIMPLE_DIALOG:
			mCancelBtn.setVisibility(View.VISIBLE);
			mCancelBtn.setText(mCancelDes);
			mCancelBtn.setOnClickListener(mCancelListener);
			break;
		case INPUT_DIALOG:
			mEdt.setHint(mHint);
			mEdt.setVisibility(View.VISIBLE);
			mCancelBtn.setVisibility(View.VISIBLE);
			mCancelBtn.setText(mCancelDes);
			mCancelBtn.setOnClickListener(mCancelListener);
			break;
		}
		mDesTV.setText(mDes);
		mPositiveBtn.setText(mPositiveDes);
		mPositiveBtn.setOnClickListener(mPositiveListener);
		// For example, a display 1080 pixels wide gives (int)(1080 * 0.87) = 939 pixels.
		WindowManager.LayoutParams params0 = this.getWindow().getAttributes();
		WindowManager mWM = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		params0.width = (int) (mWM.getDefaultDisplay().getWidth()*0.87);
		this.getWindow().setAttributes(params0);
		// Replaces the listener set inside the switch, so cancelListener now runs through this
		// wrapper and the dialog always closes afterward; a null listener just closes it.
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCancelListener != null)
					mCancelListener.onClick(v);
				dismiss();
			}
		});
		// The tag is set only for INPUT_DIALOG and only when a positive listener exists, so that
		// listener reads the text with v.getTag().
		mPositiveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mPositiveListener != null){
					if(mDialogType == INPUT_DIALOG)
						v.setTag(mEdt.getText().toString());
					mPositiveListener.onClick(v);
				}
				dismiss();
			}
		});
			
	} 


}
