/*
 * Shows an empty-data placeholder: a full-screen layout whose WebView loads an inline HTML page
 * displaying an image from the app assets, plus a description text. Taps on the layout's focus
 * view are passed to an OnImgClickListener while clicking is enabled. Both the flag and the
 * listener are read at tap time, so they can be set in any order after construction. clearMemory
 * destroys the WebView.
 */
package com.mellabex.taok.widgets.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellabex.taok.R;

public class NoDataWebview extends LinearLayout {
	private WebView mNoDataView;//无数据时显示的webview
	private RelativeLayout mLayout;
	private TextView mTv;
	private Context context;
	private boolean mImgClickable = true;
	
	public NoDataWebview(Context context) {
		super(context);
		init(context,null);
	}
	
	public NoDataWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}
	
	public NoDataWebview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs);
	}

	private void init(Context context, AttributeSet attrs){
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = (RelativeLayout)inflater.inflate(R.layout.nodata_webview, null);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// The layout is sized to the whole default display in pixels, not to this view's parent.
		mLayout.setLayoutParams(new LinearLayout.LayoutParams(wm.getDefaultDisplay().getWidth(),wm.getDefaultDisplay().getHeight()));
		addView(mLayout);
		mNoDataView = (WebView)mLayout.findViewById(R.id.nodata_webview);
		configWebView(mNoDataView);
		mTv = (TextView)mLayout.findViewById(R.id.des_tv);
		
		final View focusView = mLayout.findViewById(R.id.focus_view);
		focusView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Nothing happens if no listener is set or if clicking was turned off with
				// setImgClickEnable(false).
				if(mImgClickable && mOnImgClickListener != null){
					mOnImgClickListener.onImgClick(focusView);
				}
			}
		});
		
		if(attrs != null){
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NoDataWebviewStyleable);
			a.getString(0);
			a.recycle();
		}
		
	}
	
	public void setDes(String des){
		mTv.setText(des);
	}
	
	/**
	 * 是否可以进行切换，默认true
	 * @param clckable
	 */
	public void setImgClickEnable(boolean clckable){
		mImgClickable = clckable;
	}
	
	/**
	 * 添加点击事件，注意判断是否mImgClickable为true
	 * @param l
	 */
	public void addOnImgClickListener(OnImgClickListener l){
		mOnImgClickListener = l;
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	public void configWebView(WebView mNoDataView){
       // JavaScript is on and zoom is off; of the two setUseWideViewPort calls, the later one with
       // false is the one that takes effect.
       WebSettings setting= mNoDataView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setBuiltInZoomControls(false);
		setting.setSupportZoom(false);
		setting.setUseWideViewPort(false);
		String NO_DATA_PAGE = "<html><body style='width:90%; background:#f1f1f1'><div style='margin:0 auto;'><img src='file:///android_asset/no_data_page.gif' width='100%'  /></div></body></html>";
		// With a null base URL, the image is referenced by its absolute android_asset URL inside
		// the markup.
		mNoDataView.loadDataWithBaseURL(null, NO_DATA_PAGE, "text/html", "UTF-8", null);
	}
	
	public void clearMemory(){
		// After destroy the field is set to null, so the WebView cannot be used again, and a
		// second call does nothing.
		if(mNoDataView != null){
			mNoDataView.destroy();
		}
		if(mNoDataView != null){
			mNoDataView = null;
		}
	}
	
	
	private OnImgClickListener mOnImgClickListener;
	/**
	 * 图片点击回调
	 *
	 */
	public interface OnImgClickListener{
		void onImgClick(View view);
	}
}
