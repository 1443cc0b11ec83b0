/*
 * Wraps a PopupWindow that createWindow builds; until createWindow is called the show methods do
 * nothing. showAsLeft, showAsRight, showAsTop and showAsRightAlignTop compute absolute coordinates
 * from the anchor's screen location and size and the content's measured size. They keep 20 px
 * gaps. All of these methods share one cache, filled by whichever runs first. showAsDropDown skips
 * the cache and uses PopupWindow's own placement under the anchor.
 */
package com.mellabex.taok.widgets.dialog;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.mellabex.taok.R;
import com.mellabex.taok.utils.ViewUtils;

public class IPopupWindow {
	PopupWindow mWindow;
	View contentView;
	int[] view_size;//contentView的尺寸
	int[] bind_loc;//绑定控件的位置
	int[] bind_size;//绑定控件的大小
	
	/**
	 * Gap in pixels kept between the popup and its anchor.
	 */
	private static final int OFFSET_X=20;
	private static final int OFFSET_Y=20;
	public PopupWindow createWindow(View contentView, int width, int height,
			Drawable drawable) {
		this.contentView = contentView;
		// Passing true makes the popup focusable.
		mWindow = new PopupWindow(contentView, width, height, true);
		ViewUtils.configPopupWindow(mWindow, drawable);
		return mWindow;
	}

	public void setAnimationStyle() {
		// Needs the window from createWindow to exist first.
		mWindow.setAnimationStyle(R.style.popup_anim_style);
	}

	public void showAsLeft(View v) {
		if (mWindow != null && v != null) {
			if(bind_loc==null||bind_loc.length<2)
				bind_loc=ViewUtils.locateView(v);
			if(view_size==null||view_size.length<2)
				view_size=ViewUtils.meatureView(contentView);
			if(bind_size==null||bind_size.length<2)
				bind_size=new int[]{v.getWidth(), v.getHeight()};
			// The popup's right edge sits 20 px left of the anchor, and both are centred
			// vertically. An anchor at (500, 800) of size 100×60 with 200×120 content gives x =
			// 500 - 200 - 20 = 280 and y = 800 + 30 - 60 = 770.
			mWindow.showAtLocation(v, Gravity.NO_GRAVITY, bind_loc[0]
					- view_size[0]-OFFSET_X, bind_loc[1]
					+ bind_size[1] / 2 - view_size[1] / 2);
		}
	}

	public void showAsRight(View v) {
		if (mWindow != null && v != null) {
			if(bind_loc==null){
				bind_loc = ViewUtils.locateView(v);
				Log.d("", "----Popup绑定组件位置： " + bind_loc[0] + "，" + bind_loc[1]);
			}
			if(view_size==null){
				view_size = ViewUtils.meatureView(contentView);
				Log.d("", "----Popup内容大小： " + view_size[0] + "，" + view_size[1]);
			}
			if(bind_size==null){
				bind_size = new int[]{v.getWidth(), v.getHeight()};
				Log.d("", "----Popup绑定组件大小： " + bind_size[0] + "，" + bind_size[1]);
			}
			// The popup starts 20 px right of the anchor's right edge, and both are centred
			// vertically. The same numbers give x = 500 + 100 + 20 = 620 and y = 770.
			mWindow.showAtLocation(v, Gravity.NO_GRAVITY, bind_loc[0]
					+ bind_size[0]+OFFSET_X, bind_loc[1]
					+ bind_size[1] / 2 - view_size[1] / 2);
		}
	}
	
	public void showAsTop(View v){
		if(mWindow!=null&&v!=null){
			if(bind_loc==null||bind_loc.length<2)
				bind_loc=ViewUtils.locateView(v);
			if(view_size==null||view_size.length<2)
				view_size=ViewUtils.meatureView(contentView);
			if(bind_size==null||bind_size.length<2)
				bind_size=new int[]{v.getWidth(), v.getHeight()};
			// The popup is centred above the anchor with a 20 px gap. The same numbers give x =
			// 500 + 50 - 100 = 450 and y = 800 - 120 - 20 = 660.
			mWindow.showAtLocation(v, Gravity.NO_GRAVITY, bind_loc[0]
					+bind_size[0]/2 - view_size[0]/2, bind_loc[1]
					-view_size[1]-OFFSET_Y);
		}
	}
	
	public void showAsDropDown(View v,int offsetx,int offsety){
		if(mWindow!=null&&v!=null)
			mWindow.showAsDropDown(v, offsetx, offsety);
	}
	
	public void showAsDropDown(View v){
		showAsDropDown(v, 0, 0);
	}
	
	public boolean isShowing(){
		return mWindow==null?false:mWindow.isShowing();
	}
	
	public void dissmiss(){
		if(mWindow!=null)
			mWindow.dismiss();
	}
	
	
	public void showAsRightAlignTop(View v,int[] v_size){
		if (mWindow != null && v != null) {
			if(bind_loc==null){
				bind_loc = ViewUtils.locateView(v);
				Log.d("", "----Popup绑定组件位置： " + bind_loc[0] + "，" + bind_loc[1]);
			}
			if(view_size==null){
				view_size = ViewUtils.meatureView(contentView);
				Log.d("", "----Popup内容大小： " + view_size[0] + "，" + view_size[1]);
			}
			// The caller's v_size[0] is used as the anchor width, and the top edge is 20 px below
			// the anchor's top: v_size[0] = 100 gives x = 620 and y = 820.
			mWindow.showAtLocation(v, Gravity.NO_GRAVITY, bind_loc[0]
					+ v_size[0]+OFFSET_X, bind_loc[1]
					+ OFFSET_Y);
		}	
	}
	
}
