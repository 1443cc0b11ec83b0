/*
 * Shows welfare entries as rows with a logo loaded over the network, a title and a type badge.
 * getView reuses recycled rows through a WelfareHolder stored in the view tag and rebinds all
 * three fields for each position. The image goes through the shared mImageLoader from
 * BaseListAdapter, so loading and caching follow that loader.
 */
package com.mellabex.taok.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseListAdapter;
import com.mellabex.taok.bean.WelfareBean;

import java.util.List;

public class WelfareAdapter extends BaseListAdapter<WelfareBean> {
	
	public WelfareAdapter(Context context, List<WelfareBean> datas) {
		super(context, datas);
	}
	
	/**
	 * Returns the adapter's own backing list rather than a copy, so changes made by the caller
	 * show up after the next refresh.
	 */
	@Override
	public List<WelfareBean> getData() {
		return mDatas;
	}
	
	class WelfareHolder {
		NetworkImageView mNetImage;
		ImageView mType;
		TextView mDesc;
		
		public WelfareHolder(View v) {
			mNetImage=(NetworkImageView) v.findViewById(R.id.adapter_money_detail_welfare_logo);
			mType=(ImageView) v.findViewById(R.id.adapter_money_detail_welfare_type);
			mDesc=(TextView) v.findViewById(R.id.adapter_money_detail_welfare_desc);
		}
		
		public void setNetworkUrl(String url) {
			// Null or empty URLs clear the current image and cancel its pending load.
			if (!TextUtils.isEmpty(url))
				mNetImage.setImageUrl(url, mImageLoader);
			else
				mNetImage.setImageUrl(null, mImageLoader);
		}
		
		public void setDescription(String content) {
			if (!TextUtils.isEmpty(content))
				mDesc.setText(content);
			else
				mDesc.setText("");
		}
		
		/**
		 * @param type 分享类型（0--闪现;1--优惠券;2--会员卡;）
		 */
		public void setType(int type) {
			// Only types 0, 1 and 2 show a badge; any other value hides the badge, so a recycled
			// row never keeps a stale one.
			switch (type) {
			case 0:	//闪现
				mType.setVisibility(View.VISIBLE);
				mType.setImageResource(R.drawable.money_type_crash);
				break;
			case 1:	//优惠券
				mType.setVisibility(View.VISIBLE);
				mType.setImageResource(R.drawable.money_type_coupons);
				break;
			case 2:	//会员卡
				mType.setVisibility(View.VISIBLE);
				mType.setImageResource(R.drawable.money_type_vipcard);
				break;
			default:
				mType.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WelfareHolder mHolder;
		if (convertView==null) {
			convertView=mLayoutInflater.inflate(R.layout.adapter_money_detail_welfare, null);
			mHolder=new WelfareHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder=(WelfareHolder) convertView.getTag();
		}
		
		mHolder.setNetworkUrl(mDatas.get(position).getImageUrl());
		mHolder.setDescription(mDatas.get(position).getTitle());
		// All three setters run on every bind, so a recycled row cannot keep the previous item's
		// image, text or badge.
		mHolder.setType(mDatas.get(position).getType());
		
		return convertView;
	}

}
