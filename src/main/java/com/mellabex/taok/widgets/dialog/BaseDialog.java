/*
 * Base for dialogs drawn with the select_image_dialog_theme style, whose subclasses supply their
 * content by implementing onCreateView. When the dialog is first created, onCreate calls that
 * method, installs the returned view, applies the touch-outside flag given to the constructor and
 * sizes the window to a fixed share of the display width.
 */
package com.mellabex.taok.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.mellabex.taok.R;

public abstract class BaseDialog extends Dialog{
	
	protected Context mContext;
	protected LayoutInflater mInflater ;
	private  boolean mOnTouchCancle ;
	private WindowManager mWindowManager ;
	public BaseDialog(Context context,boolean onTouchCancled) {
		super(context, R.style.select_image_dialog_theme);
		mContext=context;
		mInflater=(LayoutInflater)(mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE));
		mWindowManager=(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		mOnTouchCancle=onTouchCancled;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null result leaves no content view set, but the outside-touch flag and the window
		// width are still applied.
		View mView=onCreateView();
		if(mView!=null){
			setContentView(mView);
		}
		setCanceledOnTouchOutside(mOnTouchCancle);
		setWindowWidthAttr();
	}
	private void setWindowWidthAttr(){
		android.view.WindowManager.LayoutParams params=getWindow().getAttributes();
		// The width is 84% of the default display width, truncated to an int: a 1080 px display
		// gives 907 px.
		params.width=(int)(mWindowManager.getDefaultDisplay().getWidth()*0.84);
		getWindow().setAttributes(params);
	}
	protected View getView(int id){
		// Inflates the layout with no parent, so the caller gets the layout's root view.
		return mInflater.inflate(id, null);
	}
	protected abstract View onCreateView();
	
	
	

}
