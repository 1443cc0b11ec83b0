package com.mellabex.taok.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellabex.taok.R;

/**
 * The share platforms of WebShareDialog, each an icon above its name. The order is the one
 * the dialog's click switch expects: Sina, WeChat, Moments, QQ, QZone.
 */
public class WebShareAdapter extends BaseAdapter {

	private static final int[] ICONS = { R.drawable.icon_sina, R.drawable.icon_weixin,
			R.drawable.icon_circle, R.drawable.icon_qq, R.drawable.icon_qzone };
	private static final String[] NAMES = { "新浪微博", "微信", "朋友圈", "QQ", "QQ空间" };

	private Context mContext;

	public WebShareAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return ICONS.length;
	}

	@Override
	public Object getItem(int position) {
		return NAMES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView mCell = (TextView) convertView;
		if (mCell == null) {
			mCell = new TextView(mContext);
			mCell.setGravity(Gravity.CENTER);
			mCell.setCompoundDrawablePadding(10);
		}
		Drawable mIcon = mContext.getResources().getDrawable(ICONS[position]);
		// Same icon size as ShareSelectDialog; setCompoundDrawables draws nothing without bounds.
		mIcon.setBounds(0, 0, 120, 120);
		mCell.setCompoundDrawables(null, mIcon, null, null);
		mCell.setText(NAMES[position]);
		return mCell;
	}
}
