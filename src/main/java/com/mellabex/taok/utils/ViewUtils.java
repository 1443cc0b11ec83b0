/*
 * View helpers. They size a ListView to show every row, measure and locate views, and apply fixed
 * settings to lists, WebViews and PopupWindows. They also append styled TextViews to a container
 * and send image URLs to an animated or a static Fresco load. Every method is static and acts only
 * on the objects passed in; nothing is kept between calls.
 */
package com.mellabex.taok.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.mellabex.taok.R;
import com.mellabex.taok.widgets.photodrawee.PhotoDraweeView;
import com.mellabex.taok.widgets.view.FrescoImageView;

@SuppressLint("InlinedApi")
public class ViewUtils {

	/**
	 * Builds every row from the adapter, measures it and sums the heights, then adds one divider
	 * between each pair of rows. For example, 3 rows of 50 px with a 25 px divider give 150 + 2 ×
	 * 25 = 200 px. An empty adapter gives 0; a missing adapter leaves the height untouched.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {// listAdapter.getCount()返回数据项的数目
			// A null convertView makes the adapter create a fresh row. measure(0, 0) treats both
			// specs as unspecified, so each row reports its preferred height.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Math.max keeps the divider count at zero for an empty list instead of -1.
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * @param view
	 *            获取view的位置
	 */
	public static int[] locateView(View view) {
		int[] loc = new int[2];
		// Fills loc with the view's x and then y, in screen coordinates.
		view.getLocationOnScreen(loc);
		return loc;
	}

	/**
	 * 估计view的高度和宽度
	 * 
	 * @param view
	 */
	public static int[] meatureView(View view) {
		// 估计view的宽高
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Unspecified specs let the view report its preferred size without any parent limit. The
		// result is {width, height} in pixels.
		view.measure(w, h);
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		return new int[] { width, height };
	}

	/**
	 * 设置listView默认属性
	 * 
	 * @param mListView
	 */
	public static void configListView(ListView mListView) {
		// Dividers are 25 px bands of this same colour, and the vertical scroll bar is hidden.
		mListView.setCacheColorHint(Color.parseColor("#FFF1F1F1"));
		// 设置listview的分隔线为背景色一样
		mListView.setDivider(new ColorDrawable(Color.parseColor("#FFF1F1F1")));
		mListView.setDividerHeight(25);
		mListView.setVerticalScrollBarEnabled(false);
	}
	
	/**
	 * 设置listView默认属性
	 * 
	 * @param mListView
	 */
	public static void configSquareListView(ListView mListView) {
		mListView.setCacheColorHint(Color.parseColor("#FFF1F1F1"));
		mListView.setDivider(new ColorDrawable(Color.parseColor("#FFDDDDDD")));
		// Thin 3 px grey lines, instead of the wide gaps of configListView.
		mListView.setDividerHeight(3);
		mListView.setVerticalScrollBarEnabled(false);
	}

	/**
	 * 设置web view
	 * 
	 * @param web
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void configWebView(WebView web) {
		// JavaScript is on, the page is fitted to the screen width, and both zoom controls and
		// zoom support are off.
		WebSettings settings = web.getSettings();
		// 防止内容显示不全
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		// 使用软件绘制层
		web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Every link is logged and then loaded in this same WebView. Returning true stops the
		// system from handling the URL itself.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("", "----网页链接地址： " + url);
				view.loadUrl(url);
				return true;
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	public static void setWebView(WebView web) {
		// Same display settings as configWebView, but zoom and the link-handling client are left
		// as they were.
		WebSettings settings = web.getSettings();
		// 防止内容显示不全
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// 使用软件绘制层
		web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public static void addTextViewToFlow(Context context, String text,
			ViewGroup view, boolean isScrolling) {
		// 滚动时清空所有子视图
		if (isScrolling) {
			// While scrolling, no text is added and all children are dropped.
			// removeAllViewsInLayout does not schedule a layout pass itself, hence the
			// requestLayout after it.
			view.removeAllViewsInLayout();
			view.requestLayout();
		} else {
			TextView child = new TextView(context);
			ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// 10 px margins on every side and grey text. The no-background branch of addTextView
			// uses the same styling.
			params.setMargins(10, 10, 10, 10);
			child.setLayoutParams(params);
			child.setText(text);
			child.setTextColor(Color.parseColor("#FF999999"));

			view.addView(child);
			view.requestLayout();
		}
	}

	/**
	 * 添加一个tv
	 * 
	 * @param context
	 * @param text
	 * @param view
	 * @param needBackground
	 */
	public static void addTextView(Context context, String text,
			ViewGroup view, boolean needBackground) {
		// Same TextView as addTextViewToFlow, except that needBackground swaps the grey text for
		// the drawable frame and its matching colour resource.
		TextView child = new TextView(context);
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 10);
		child.setLayoutParams(params);
		if (needBackground) {
			// 设置框框和颜色
			child.setBackgroundResource(R.drawable.my_desig_bg);
			child.setTextColor(context.getResources().getColor(
					R.color.my_desig_bg));
		} else {
			child.setTextColor(Color.parseColor("#FF999999"));
		}
		child.setText(text);

		view.addView(child);
		view.requestLayout();
	}

	/**
	 * 添加一个tv,并设置其内容的点击事件
	 * 
	 * @param context
	 * @param text
	 * @param view
	 * @param needBackground
	 * @param listener
	 */
	public static void addTextView(Context context, String text,
			ViewGroup view, boolean needBackground,
			View.OnClickListener listener) {

		// Same as the four-argument addTextView, plus an optional click listener; null attaches
		// none.
		TextView child = new TextView(context);
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 10);
		child.setLayoutParams(params);
		if (needBackground) {
			// 设置框框和颜色
			child.setBackgroundResource(R.drawable.my_desig_bg);
			child.setTextColor(context.getResources().getColor(
					R.color.my_desig_bg));
		} else {
			child.setTextColor(Color.parseColor("#FF999999"));
		}
		if (listener != null) {
			// 添加点击事件
			child.setOnClickListener(listener);
		}
		child.setText(text);

		view.addView(child);
		view.requestLayout();
	}

	/**
	 * 设置PopupWindow属性
	 * 
	 * @param window
	 * @param drawable
	 */
	public static void configPopupWindow(final PopupWindow window,
			Drawable drawable) {
		// Focus lets the content view receive the key events handled below.
		window.setFocusable(true); // 使PopupWindow可获得焦点
		window.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
		// 需要先设置背景才可以控制PopupWindow的退出
		if (drawable == null)
			window.setBackgroundDrawable(new BitmapDrawable());
		else
			window.setBackgroundDrawable(drawable);
		// Only the first ACTION_DOWN of the menu key, with no repeat, dismisses a showing window.
		// That press is reported as handled even when the window was not showing; other keys pass
		// through.
		window.getContentView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_MENU
						&& event.getRepeatCount() == 0
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (window != null && window.isShowing()) {
						window.dismiss();
					}
					ret = true;
				}
				return ret;
			}
		});
	}

	/**
	 * 设置标签文字自动换行
	 * 
	 * @param v
	 * @param str
	 * @param size
	 *            超过这个字符数就换行
	 */
	public static void setTextViewWrapped(Context context, TextView v,
			String str, int size) {
		// Does nothing for a null view or empty text. Text longer than size characters gets a
		// fixed 180 dp width so it wraps; otherwise the width wraps its content. For example, size
		// 10 and a 12-character string give 180 dp. The view must already have layout params.
		if (v != null && !TextUtils.isEmpty(str)) {
			if (str.length() > size) {
				ViewGroup.LayoutParams params = v.getLayoutParams();
				params.width = DisplayUtils.dp2px(context, 180);
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				v.setLayoutParams(params);
			} else {
				ViewGroup.LayoutParams params = v.getLayoutParams();
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				v.setLayoutParams(params);
			}
		}
	}

	/**
	 * 
	 * @param url
	 * @param sdv
	 */
	public static void loadGifOrNot(String url, FrescoImageView sdv) {
		// A GIF gets a controller with autoplay, so the animation starts once it loads. Other URLs
		// go through FrescoDisplayUtils.displayImage.
		if (CommonUtils.isGif(url)) {
			ImageRequest request = ImageRequestBuilder
					.newBuilderWithSource(Uri.parse(url)).build();
			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setImageRequest(request).setAutoPlayAnimations(true)
					.build();
			sdv.setController(controller);
		} else {
			// 加载网络图片
			FrescoDisplayUtils.displayImage(url, sdv);
		}
	}

	/**
	 * 加载gif或者普通图片到photodraweeview
	 * 
	 * @param url
	 * @param pdv
	 * @param defaultImg
	 */
	public static void loadGifPhotoOrNot(String url, PhotoDraweeView pdv,
			int defaultImg) {
		// Uses the same GIF test as loadGifOrNot to pick autoplaying or static photo display, both
		// with defaultImg.
		if (CommonUtils.isGif(url)) {
			FrescoDisplayUtils.displayAutoPlayPhoto(url, pdv, defaultImg);
		} else {
			FrescoDisplayUtils.displayPhotoImage(url, pdv, defaultImg);
		}
	}
}
