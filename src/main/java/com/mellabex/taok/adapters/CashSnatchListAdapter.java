/*
 * Lists cash-grab records with an avatar, name, date and amount per row. getView binds each row
 * through a holder cached in the view's tag. The avatar is handed to the shared Universal Image
 * Loader instance with options that BaseApplication builds for default_avatar, and the text
 * setters write only non-empty values. updateListView swaps the backing list and redraws.
 */
package com.mellabex.taok.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.base.BaseListAdapter;
import com.mellabex.taok.bean.CashSnatchBean;
import com.mellabex.taok.widgets.view.RoundedCornerImageView;

import java.util.List;

public class CashSnatchListAdapter extends BaseListAdapter<CashSnatchBean>

{

	public CashSnatchListAdapter(Context context, List<CashSnatchBean> datas) {

		super(context, datas);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)

	{

		ViewHolder mHolder = null;

		if (convertView == null)

		{

			convertView = mLayoutInflater.inflate(R.layout.cash_snatch_list_item,

			null);

			mHolder = new ViewHolder(convertView);

			convertView.setTag(mHolder);

		} else

		{

			mHolder = (ViewHolder) convertView.getTag();

		}

		mHolder.setAvatar(mDatas.get(position).getAvatar());

		mHolder.setName(mDatas.get(position).getName());

		mHolder.setDate(mDatas.get(position).getDate());

		mHolder.setMoney(mDatas.get(position).getMoney());

		return convertView;

	}

	/**
	 * The caller's list is assigned directly, then the list is redrawn.
	 */
	public void updateListView(List<CashSnatchBean> mDatas) {

		this.mDatas = mDatas;

		notifyDataSetChanged();

	}

	private class ViewHolder {

		RoundedCornerImageView mAvatar;

		TextView mNameTV;

		TextView mDataTV;

		TextView mMoneyTV;

		public ViewHolder(View v)

		{

			mAvatar = (RoundedCornerImageView) v.findViewById(R.id.avatar_img);

			mNameTV = (TextView) v.findViewById(R.id.name_tv);

			mDataTV = (TextView) v.findViewById(R.id.date_tv);

			mMoneyTV = (TextView) v.findViewById(R.id.money_tv);

		}

		/**
		 * Runs on every bind, including recycled rows, so the image view is always pointed at the
		 * current record's url; the url is passed to the loader unchanged, even when it is null or
		 * empty.
		 */
		public void setAvatar(String url)

		{

			ImageLoader.getInstance().displayImage(url, mAvatar,

			BaseApplication.getInstance().getUnveralImageOptions(R.drawable.default_avatar));

		}

		public void setName(String name)

		{

			if (!TextUtils.isEmpty(name))

			{

				mNameTV.setText(name);

			}

		}

		public void setDate(String date)

		{

			if (!TextUtils.isEmpty(date))

			{

				mDataTV.setText(date);

			}

		}

		/**
		 * As with name and date, an empty amount keeps the text the view already had.
		 */
		public void setMoney(String money)

		{

			if (!TextUtils.isEmpty(money))

			{

				mMoneyTV.setText(money);

			}

		}

	}

}
