/*
 * Fills one list row per bank card from the data list held by the base adapter. Rows are reused
 * through a holder kept in the view's tag. getView looks up the row's card and passes its bank
 * name and card info to the holder, which writes only non-empty text.
 */
package com.mellabex.taok.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseListAdapter;
import com.mellabex.taok.bean.BankCard;

import java.util.List;

/**
 * 选择银行卡Adapter
 * 
 */
public class BankCardAdapter extends BaseListAdapter<BankCard> {

	public BankCardAdapter(Context context, List<BankCard> datas) {
		super(context, datas);
	}

	@Override
	public List<BankCard> getData() {
		return mDatas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardHolder mHolder = null;
		// A row is inflated and its holder attached as the tag only when there is no recycled
		// view; otherwise the holder stored there earlier is read back.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_bankcard,
					null);
			mHolder = new CardHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (CardHolder) convertView.getTag();
		}
		mHolder.setCardName(mDatas.get(position).getBank());
		mHolder.setCardInfo(mDatas.get(position).getCardInfo());
		return convertView;
	}

	class CardHolder {

		TextView mName;
		TextView mInfo;

		public CardHolder(View v) {
			mName = (TextView) v.findViewById(R.id.adapter_bankcard_card);
			mInfo = (TextView) v.findViewById(R.id.adapter_bankcard_info);
		}

		/**
		 * A null or empty name leaves the view's current text in place, which on a recycled row is
		 * the previous card's name.
		 */
		public void setCardName(String cardName) {
			if (!TextUtils.isEmpty(cardName)) {
				mName.setText(cardName);
			}
		}

		public void setCardInfo(String cardInfo) {
			if (!TextUtils.isEmpty(cardInfo)) {
				mInfo.setText(cardInfo);
			}
		}

	}

}
