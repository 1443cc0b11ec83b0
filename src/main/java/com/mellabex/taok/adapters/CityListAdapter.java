/*
 * Shows cities sorted by letter, with a letter header above the first city of each group and
 * hidden on the others. getView binds the name, stores the city id as the name view's tag, and on
 * a tap sends message 0 carrying the city bean to the handler. The header test looks up the row's
 * section, the char code of its sort letters' first character. It compares the row's position with
 * the first position whose upper-cased first character matches that code.
 */
package com.mellabex.taok.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseListAdapter;
import com.mellabex.taok.bean.CityBean;

import java.util.List;

public class CityListAdapter extends BaseListAdapter<CityBean> {

	private Handler mHandler;

	public CityListAdapter(Context context, List<CityBean> datas) {

		super(context, datas);

	}

	/**
	 * The name click listener in getView sends its messages to the handler stored here.
	 */
	public CityListAdapter(Context context, List<CityBean> datas,
			Handler mHandler) {
		super(context, datas);
		this.mHandler = mHandler;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)

	{
		ViewHolder mHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.city_list_item, null);
			mHolder = new ViewHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.mNameTV.setText(mDatas.get(position).getName());
		mHolder.mNameTV.setTag(mDatas.get(position).getID());
		mHolder.mNameTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage(0);
				msg.obj = mDatas.get(position);
				mHandler.sendMessage(msg);
			}
		});
		// Example: for rows A, A, B the sections are 65, 65, 66. Position 2 has section 66, whose
		// first position is 2, so B is shown; position 1 maps back to 0, so its header is hidden.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			mHolder.mAlphaTV.setVisibility(View.VISIBLE);
			mHolder.mAlphaTV.setText(mDatas.get(position).getSortLetters());
		} else {
			mHolder.mAlphaTV.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void updateListView(List<CityBean> mDatas)

	{

		this.mDatas = mDatas;

		notifyDataSetChanged();

	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Expects non-empty sort letters; the char is returned as its numeric code, e.g. 'B' gives
		// 66.
		return (int) mDatas.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans from the top on each call and returns -1 when no entry starts with the section.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mDatas.get(i).getSortLetters();
			// The first character is upper-cased here but not in getSectionForPosition, so a row
			// matches its own section only when its sort letters start upper case.
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	private class ViewHolder {

		TextView mAlphaTV;
		TextView mNameTV;

		public ViewHolder(View v) {
			mAlphaTV = (TextView) v.findViewById(R.id.city_alpha_tv);
			mNameTV = (TextView) v.findViewById(R.id.city_name_tv);
		}
	}
}
