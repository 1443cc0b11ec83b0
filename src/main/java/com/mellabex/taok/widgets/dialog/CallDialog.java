package com.mellabex.taok.widgets.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.utils.IntentUtils;

/**
 * Asks the user to confirm a call. The message is shown and is also parsed for the number to dial.
 */
public class CallDialog extends BaseDialog{
	private TextView mTvMessage;
	private Button mBtnNegative;
	private Button mBtnPostive;
	private String mMessage;
	public CallDialog(Context context,String msg) {
		super(context, false);
		mMessage=msg;
	}

	@Override
	protected View onCreateView() {
		View mView=getView(R.layout.dialog_call);
		mTvMessage=(TextView)mView.findViewById(R.id.dialog_call_message);
		mBtnNegative=(Button)mView.findViewById(R.id.dialog_call_no);
		mBtnPostive=(Button)mView.findViewById(R.id.dialog_call_yes);
		// A null or empty message keeps the layout's own text.
		if(!TextUtils.isEmpty(mMessage))
			mTvMessage.setText(mMessage);
		mBtnNegative.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}});
		mBtnPostive.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Yes never dismisses the dialog, and with no message it does nothing. For
				// "Call: 4001234567" the number is "4001234567"; the colon may be half- or
				// full-width. A message with no colon is dialled whole.
				if(!TextUtils.isEmpty(mMessage)){
					// the number is the part after the last colon
					String tel=mMessage.substring(Math.max(mMessage.lastIndexOf(":"),mMessage.lastIndexOf("："))+1).trim();
					IntentUtils.call(getContext(),tel);
				}
			}});
		
		return mView;
	}

}
