/*
 * Shows a list of PrefBean items as coupon or member-card rows, each with a value, shop text and a
 * grabbed or expired stamp. getView reuses a PerPrefHolder per row view, then sets the shop text,
 * the type-specific look and finally the divider. hideDiv only ever hides, so it must run after
 * setType has set the divider for the row. The list can be refilled in place with
 * notifyDataSetChanged(List) or swapped for another list with updateListView.
 */
package com.mellabex.taok.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseListAdapter;
import com.mellabex.taok.bean.PrefBean;
import com.mellabex.taok.widgets.view.DegredTextView;

import java.util.List;

public class PerPrefAdapter extends BaseListAdapter<PrefBean> {

	public PerPrefAdapter(Context context, List<PrefBean> datas) {
		super(context, datas);
	}
	
	@Override
	public void notifyDataSetChanged(List<PrefBean> data){
		// Copies into the existing list object, so other holders of that reference see the new
		// items.
		mDatas.clear();
		mDatas.addAll(data);
		notifyDataSetChanged();
	}
	
	public void updateListView(List<PrefBean> data){
		// Unlike notifyDataSetChanged(List), this keeps the caller's list itself; later changes to
		// it show up on the next refresh.
		mDatas=data;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PerPrefHolder mHolder;
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.adapter_per_pref, null);
			mHolder = new PerPrefHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (PerPrefHolder) convertView.getTag();
		}
		// An empty or null shop clears the text from the row's previous bind.
		mHolder.setContent(mDatas.get(position).getShop());
		mHolder.setType(mDatas.get(position).getType(), mDatas.get(position));
		// Only the last row hides its divider. With 3 items, position 2 equals size minus 1 and
		// hides it, while positions 0 and 1 keep what setType set.
		mHolder.hideDiv((position == mDatas.size() - 1) ? true : false);
		return convertView;
	}

	class PerPrefHolder {
		RelativeLayout mLayout;
		TextView mValue;
		TextView mType;
		TextView mContent;
		DegredTextView mStatus;
		View mDiv;
		/**
		 * The divider's original background is captured once, so type 2 rows can restore it after
		 * an earlier bind greyed it.
		 */
		Drawable mDivBg;

		public PerPrefHolder(View convertView) {
			mLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_per_pref_layout);
			mValue = (TextView) convertView.findViewById(R.id.adapter_per_pref_value);
			mType = (TextView) convertView.findViewById(R.id.adapter_per_pref_type);
			mContent = (TextView) convertView.findViewById(R.id.adapter_per_pref_content);
			mStatus=(DegredTextView) convertView.findViewById(R.id.adapter_per_pref_status);
			mStatus.setDegrees(-10f);
			mDiv = convertView.findViewById(R.id.adapter_per_pref_vdiv);
			mDivBg = mDiv.getBackground();
		}

		public void setType(int type,PrefBean bean) {
			switch (type) {
			case 1:
				mType.setText("优惠券");
				// Concatenating with an empty string turns the value into text whatever its type.
				mValue.setText(bean.getValue()+"");
				mDiv.setVisibility(View.GONE);
				// Being grabbed takes precedence over being out of date. A hasOutDate value other
				// than 0 or 1 leaves the background and stamp from the previous bind.
				if(bean.getHasExists()==1){
					mLayout.setBackgroundResource(R.drawable.icon_coupon_bg_check);
					mStatus.setVisibility(View.VISIBLE);
					mStatus.setText("已被抢");
				}else{
					if(bean.getHasOutDate()==1){
						mLayout.setBackgroundResource(R.drawable.icon_coupon_bg_check);
						mStatus.setVisibility(View.VISIBLE);
						mStatus.setText("已过期");
					}else if(bean.getHasOutDate()==0){
						mLayout.setBackgroundResource(R.drawable.icon_coupon_bg);
						mStatus.setVisibility(View.GONE);
					}
				}
				break;
			case 2:
				mType.setText("折会员卡");
				mValue.setText(bean.getDiscount());
				mDiv.setVisibility(View.VISIBLE);
				if(bean.getHasExists()==1){
					mLayout.setBackgroundResource(R.drawable.icon_card_bg_checked);
					mDiv.setBackgroundResource(R.drawable.icon_ivcard_div_gray);
					mStatus.setVisibility(View.VISIBLE);
					mStatus.setText("已被抢");
				}else{
					if(bean.getHasOutDate()==1){
						mLayout.setBackgroundResource(R.drawable.icon_card_bg_checked);
						mDiv.setBackgroundResource(R.drawable.icon_ivcard_div_gray);
						mStatus.setVisibility(View.VISIBLE);
						mStatus.setText("已过期");
					}else if(bean.getHasOutDate()==0){
						mLayout.setBackgroundResource(R.drawable.icon_card_bg);
						// Restores the captured original instead of a resource, undoing the grey
						// divider a recycled expired card row may have left.
						mDiv.setBackgroundDrawable(mDivBg);
						mStatus.setVisibility(View.GONE);
					}
				}
				break;
			// Unrecognised types leave every view as the previous bind left it.
			default:
				break;
			}
		}

		public void setContent(String str) {
			if (!TextUtils.isEmpty(str)) {
				mContent.setText(str);
			} else {
				mContent.setText("");
			}
		}
		/**
		 * Never sets the divider back to visible; that is left to setType, which runs first in
		 * getView.
		 */
		public void hideDiv(boolean hide){
			if(hide){
				mDiv.setVisibility(View.GONE);
			}
		}
	}
}
