/*
 * Fills a list or spinner from plain strings, one TextView per row. Each row keeps its
 * SimpleSpinnerHolder in the view tag, so recycled views are rebound without looking the TextView
 * up again.
 */
package com.mellabex.taok.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseListAdapter;

import java.util.List;

public class SimpleSpinnerAdapter extends BaseListAdapter<String> {
	
	public SimpleSpinnerAdapter(Context context, List<String> datas) {
		super(context, datas);
	}
	
	class SimpleSpinnerHolder {
		TextView tv;
		public SimpleSpinnerHolder(View v) {
			tv=(TextView) v.findViewById(R.id.sample_spinner_list_item_m_text);
		}
		public void setText(String text) {
			// Null or empty strings clear the view's text.
			if (!TextUtils.isEmpty(text)) {
				tv.setText(text);
			} else {
				tv.setText("");
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleSpinnerHolder mHolder;
		if (null==convertView) {
			convertView=mLayoutInflater.inflate(R.layout.simple_spinner_listview_item_m, null);
			mHolder=new SimpleSpinnerHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder=(SimpleSpinnerHolder) convertView.getTag();
		}
		
		// Rebinding every time overwrites text left on a recycled row; a null or empty entry gives
		// a blank row.
		mHolder.setText(mDatas.get(position));
		
		return convertView;
	}

}
