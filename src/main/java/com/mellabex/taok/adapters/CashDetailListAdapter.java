/*
 * Lists cash account entries, one row per entry with title, amount, date and remaining balance.
 * getView reuses rows through a holder in the view tag, blanks the four fields, then fills the
 * ones whose values are non-empty. updateListView swaps in a new list and redraws.
 */
package com.mellabex.taok.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseListAdapter;
import com.mellabex.taok.bean.CashDetailBean;

import java.util.List;

public class CashDetailListAdapter extends BaseListAdapter<CashDetailBean>

{

	public CashDetailListAdapter(Context context, List<CashDetailBean> datas) {

		super(context, datas);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)

	{

		ViewHolder mHolder = null;

		if (convertView == null)

		{

			convertView = mLayoutInflater.inflate(R.layout.cash_detail_item,

			null);

			mHolder = new ViewHolder(convertView);

			convertView.setTag(mHolder);

		} else

		{

			mHolder = (ViewHolder) convertView.getTag();

		}

		// Each setter skips null or empty values, so the fields are cleared first to drop the
		// text left in the recycled row.
		mHolder.mTitleTV.setText("");

		mHolder.mAmountTV.setText("");

		mHolder.mDataTV.setText("");

		mHolder.mSumTV.setText("");

		mHolder.setTitle(mDatas.get(position).getTitle());

		mHolder.setAmount(mDatas.get(position).getAmount());

		mHolder.setDate(mDatas.get(position).getDate());

		mHolder.setSum(mDatas.get(position).getCashLeft());

		return convertView;

	}

	/**
	 * Only the reference is reassigned, so the caller's list becomes the data that getView reads
	 * from then on.
	 */
	public void updateListView(List<CashDetailBean> mDatas) {

		this.mDatas = mDatas;

		notifyDataSetChanged();

	}

	private class ViewHolder {

		TextView mTitleTV;

		TextView mAmountTV;

		TextView mDataTV;

		TextView mSumTV;

		public ViewHolder(View v)

		{

			mTitleTV = (TextView) v.findViewById(R.id.cash_detail_title);

			mAmountTV = (TextView) v.findViewById(R.id.cash_detail_amount);

			mDataTV = (TextView) v.findViewById(R.id.cash_detail_date);

			mSumTV = (TextView) v.findViewById(R.id.cash_detail_sum);

		}

		public void setTitle(String title)

		{

			if (!TextUtils.isEmpty(title))

			{

				mTitleTV.setText(title);

			}

		}

		public void setAmount(String amount)

		{

			if (!TextUtils.isEmpty(amount))

			{

				mAmountTV.setText(amount);

			}

		}

		public void setDate(String date)

		{

			if (!TextUtils.isEmpty(date))

			{

				mDataTV.setText(date);

			}

		}

		public void setSum(String sum)

		{

			if (!TextUtils.isEmpty(sum))

			{

				// A sum of 100.00 is shown as 余额100.00; an empty sum leaves the field blank, since
				// getView cleared it.
				mSumTV.setText((new StringBuffer("余额").append(sum)));

			}

		}

	}

}
