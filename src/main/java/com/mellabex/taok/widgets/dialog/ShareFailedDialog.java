/*
 * Shows a share-failed dialog from the dialog_share_failed layout. Its cancel image dismisses it,
 * and its more area calls the registered OnCheckMoreListener without closing the dialog.
 */
package com.mellabex.taok.widgets.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mellabex.taok.R;

public class ShareFailedDialog extends BaseDialog {
	private OnCheckMoreListener listener = null;
	private ImageView mCancle;
	private LinearLayout mCheck;

	public ShareFailedDialog(Context context) {
		super(context, false);
	}
	
	/**
	 * A null argument is ignored, so once a listener is set it cannot be cleared through this
	 * method, only replaced.
	 */
	public void setOnCheckMoreListener (OnCheckMoreListener l) {
		if (l != null) {
			listener = l;
		}
	}
	
	@Override
	protected View onCreateView() {
		View mView = getView(R.layout.dialog_share_failed);
		mCancle = (ImageView) mView.findViewById(R.id.dialog_share_failed_cancle);
		mCheck = (LinearLayout) mView.findViewById(R.id.dialog_share_failed_more);
		
		mCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps made before any listener is set do nothing.
				if (listener != null) {
					listener.checkMore();
				}
			}
		});

		return mView;
	}
	
	
	public interface OnCheckMoreListener {
		void checkMore();
	}

}
