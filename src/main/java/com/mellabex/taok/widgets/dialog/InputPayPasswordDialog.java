/*
 * Dialog for entering a payment password, sized to 87% of the display width and not cancelled by
 * touches outside it. Confirming stores the entered text as the clicked button's tag and then
 * calls the caller's positive listener. The dialog then closes unless it was built with dismiss
 * set to false. Cancel calls the caller's cancel listener, or closes the dialog if there is none,
 * and the close icon always just closes it.
 */
package com.mellabex.taok.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mellabex.taok.R;

public class InputPayPasswordDialog extends Dialog {

	private Button mCancelBtn=null;
	private Button mPositiveBtn=null;
	private EditText mEdt;
	private ImageView mCloseBtn;
	private Context mContext;
	private String mDes;
	private View.OnClickListener mPositiveListener,mCancelListener;
	/**
	 * When false, confirming leaves the dialog open, so the positive listener decides when to
	 * dismiss it.
	 */
	private boolean canDismissed=true;
	public InputPayPasswordDialog(Context context,View.OnClickListener negttveLitener,View.OnClickListener postiveListener) {
		super(context,R.style.SimpleDialogStyle);
		mContext=context;
		mCancelListener=negttveLitener;
		mPositiveListener=postiveListener;
	}

	public InputPayPasswordDialog(Context context,View.OnClickListener negttveLitener,View.OnClickListener postiveListener,boolean dismiss) {
		super(context,R.style.SimpleDialogStyle);
		mContext=context;
		mCancelListener=negttveLitener;
		mPositiveListener=postiveListener;
		this.canDismissed=dismiss;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_pay_password_dialog);
		mEdt=(EditText)findViewById(R.id.dialog_input_edt);
		mCancelBtn=(Button)findViewById(R.id.dialog_cancel_btn);
		mPositiveBtn=(Button)findViewById(R.id.dialog_positive_btn);
		mCloseBtn=(ImageView)findViewById(R.id.dialog_close_btn);
		mPositiveBtn.setOnClickListener(mPositiveListener);
		mCancelBtn.setOnClickListener(mCancelListener);
		// Closing never calls either caller listener.
		mCloseBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}});
		mCancelBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// When a cancel listener is given, the dialog is not dismissed here, so that
				// listener has to close it.
				if(mCancelListener!=null)
					mCancelListener.onClick(v);
				else
					dismiss();
			}});
		mPositiveBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The tag is set only when a listener exists. The dismissal below depends only on
				// canDismissed, not on whether a listener ran.
				if(mPositiveListener!=null){
					// hand the entered password to the listener via the view tag
					v.setTag(mEdt.getText().toString());
					mPositiveListener.onClick(v);
				}
				if(canDismissed)
					dismiss();
			}});
		android.view.WindowManager.LayoutParams  params=getWindow().getAttributes();
		WindowManager mWM=(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		// A 1080 px display gives (int)(1080 × 0.87) = 939 px.
		params.width=(int)(mWM.getDefaultDisplay().getWidth()*0.87);
		getWindow().setAttributes(params);
		setCanceledOnTouchOutside(false);
	}

	
}
