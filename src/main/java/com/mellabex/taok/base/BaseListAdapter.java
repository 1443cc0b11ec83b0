package com.mellabex.taok.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Base of the app's list adapters: holds the list, the inflater and the image loader, and
 * answers the count and items from the list. Subclasses only write getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mLayoutInflater;
	protected List<T> mDatas;
	/** Set by screens whose rows open dialogs that need an Activity. */
	protected Activity mActivity;
	protected ImageLoader mImageLoader;

	public BaseListAdapter(Context context, List<T> datas) {
		mContext = context;
		mDatas = datas;
		mLayoutInflater = LayoutInflater.from(context);
		mImageLoader = BaseApplication.getInstance().getImageLoader();
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public List<T> getData() {
		return mDatas;
	}

	/**
	 * Shows the given list. The list is kept by reference: callers often hand back the
	 * adapter's own list after changing it.
	 */
	public void notifyDataSetChanged(List<T> data) {
		mDatas = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected void showToastShort2s(String msg) {
		Toast.makeText(mContext, msg, 2000).show();
	}

	protected void goToActivity(Intent intent) {
		mContext.startActivity(intent);
	}

	/**
	 * Starts cls with each entry of params as a String extra.
	 */
	protected void goToActivity(Class<?> cls, Map<String, String> params) {
		Intent intent = new Intent(mContext, cls);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		goToActivity(intent);
	}
}
