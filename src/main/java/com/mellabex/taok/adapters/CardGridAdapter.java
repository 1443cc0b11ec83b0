/*
 * Shows preference cards in a grid, each cell with shop, type and discount text and a delete icon.
 * getView binds a cell through a holder cached in the view tag. It gives the delete icon a
 * listener that remembers the cell's position. Clicking the icon removes that entry from the
 * shared data list and redraws the grid, which binds every visible cell again with its new
 * position.
 */
package com.mellabex.taok.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseListAdapter;
import com.mellabex.taok.bean.PrefBean;

import java.util.List;

public class CardGridAdapter extends BaseListAdapter<PrefBean> {

	public CardGridAdapter(Context context, List<PrefBean> datas) {
		super(context, datas);
	}

	@Override
	public List<PrefBean> getData() {
		return mDatas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponGridHolder mHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_card_grid,
					null);
			mHolder = new CouponGridHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (CouponGridHolder) convertView.getTag();
		}
		mHolder.setShop(mDatas.get(position).getShop());
		mHolder.setType(mDatas.get(position).getPrefType());
		// The value field shows the bean's discount string.
		mHolder.setValue(mDatas.get(position).getDiscount());
		// A new listener is created on each bind, so the icon carries the position of the item the
		// cell shows now rather than the one from before recycling.
		mHolder.setOnDelListener(position);
		return convertView;
	}

	class CouponGridHolder {
		ImageView mDel;
		TextView mValue;
		TextView mType;
		TextView mShop;

		public CouponGridHolder(View v) {
			mDel = (ImageView) v.findViewById(R.id.item_card_del);
			mValue = (TextView) v.findViewById(R.id.item_card_value);
			mType = (TextView) v.findViewById(R.id.item_card_type);
			mShop = (TextView) v.findViewById(R.id.item_card_shop);
		}

		public void setOnDelListener(int pos) {
			mDel.setOnClickListener(new OnDelListener(pos));
		}

		public void setValue(String value) {
			if (!TextUtils.isEmpty(value)) {
				mValue.setText(value);
			}
		}

		public void setType(String type) {
			if (!TextUtils.isEmpty(type)) {
				mType.setText(type);
			}
		}

		public void setShop(String shop) {
			if (!TextUtils.isEmpty(shop)) {
				mShop.setText(shop);
			}
		}

	}

	class OnDelListener implements View.OnClickListener {

		int pos;

		public OnDelListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			// The size check ignores a position that no longer exists, e.g. pos 3 after the list
			// has shrunk to 3 items.
			if (mDatas != null && mDatas.size() > pos) {
				mDatas.remove(pos);
				notifyDataSetChanged();
			}
		}

	}
}
