/*
 * Lists previously used payment accounts, one row per account with the holder's real name and the
 * account. getView reuses rows through a holder kept in the view tag and writes both fields on
 * every bind. updateListView takes the caller's list as the new data and redraws.
 */
package com.mellabex.taok.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseListAdapter;
import com.mellabex.taok.bean.PayAccountBean;

import java.util.List;

public class HistoryCountAdapter extends BaseListAdapter<PayAccountBean> {

	public HistoryCountAdapter(Context context, List<PayAccountBean> datas) {
		super(context, datas);
	}

	/**
	 * Returns the live list the adapter binds from, so changes callers make to it show up on the
	 * next bind.
	 */
	@Override
	public List<PayAccountBean> getData() {
		return mDatas;
	}

	/**
	 * The reference is replaced, so a later getData returns this same list.
	 */
	public void updateListView(List<PayAccountBean> mDatas)
	{
		this.mDatas = mDatas;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PCHolder mHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.adapter_pay_history, null);
			mHolder = new PCHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (PCHolder) convertView.getTag();
		}
		PayAccountBean bean = mDatas.get(position);
		// The nickname column shows the real name and the count column shows the account. Empty
		// values clear the recycled row's text.
		mHolder.setNickName(bean.getTruename());
		mHolder.setCount(bean.getAccount());
		return convertView;
	}

	class PCHolder {
		TextView mNickName;
		TextView mCount;

		public PCHolder(View v) {
			mNickName = (TextView) v
					.findViewById(R.id.adapter_pay_history_nick);
			mCount = (TextView) v.findViewById(R.id.adapter_pay_history_count);
		}

		public void setNickName(String nick) {
			if (!TextUtils.isEmpty(nick)) {
				mNickName.setText(nick);
			} else {
				mNickName.setText("");
			}
		}

		public void setCount(String count) {
			if (!TextUtils.isEmpty(count)) {
				mCount.setText(count);
			} else {
				mCount.setText("");
			}
		}
	}
}
