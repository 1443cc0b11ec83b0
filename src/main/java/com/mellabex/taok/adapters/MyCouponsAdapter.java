/*
 * Displays a list of coupon items (PrefBean) and lets the user pick some into a selection list
 * held by the caller. setItemChecked toggles an item's checked flag, keeps that list in step using
 * CommonUtils.contains for the membership test, then redraws. getView fills each row through the
 * CouponsHolder view holder, whose setOutDate and setItemChecked pick backgrounds from the item's
 * expired, used and checked state.
 */
package com.mellabex.taok.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseListAdapter;
import com.mellabex.taok.bean.PrefBean;
import com.mellabex.taok.utils.CommonUtils;

import java.util.List;

public class MyCouponsAdapter extends BaseListAdapter<PrefBean> {

    public MyCouponsAdapter(Context context, List<PrefBean> list) {
        super(context, list);
    }

    @Override
    public List<PrefBean> getData() {
        return mDatas;
    }

    public void updateListView(List<PrefBean> list) {
        mDatas = list;
        notifyDataSetChanged();
    }

    @SuppressLint("NewApi")
    public boolean setItemChecked(List<PrefBean> list, final int index, int max_choice) {
        boolean isChecked = false;
        if (mDatas.get(index).getHasOutDate() == 0 && mDatas.get(index).getHasUsed() == 0) {
            if (mDatas.get(index).isHasChecked()) {
                // CommonUtils.contains is compared as an index, with -1 meaning absent; the flag
                // is cleared only when the item is really in the caller's list.
                if (CommonUtils.contains(list, mDatas.get(index)) > -1) {
                    mDatas.get(index).setHasChecked(false);
                    list.remove(mDatas.get(index));
                }
            } else {
                if (list != null && list.size() < max_choice) {
                    mDatas.get(index).setHasChecked(true);
                    // The flag is set even if the item is already listed, but the item is added
                    // only once, so the selection holds no duplicates.
                    if (CommonUtils.contains(list, mDatas.get(index)) == -1) {
                        list.add(mDatas.get(index));
                    }
                } else {
                    if(max_choice == 10){
                        showToastShort2s("单次发布最多可添加10张优惠券");
                    }
                }
            }
            notifyDataSetChanged();
            isChecked = mDatas.get(index).isHasChecked();
        }
        return isChecked;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CouponsHolder mHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.adapter_my_coupons, null);
            mHolder = new CouponsHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (CouponsHolder) convertView.getTag();
        }
        // Concatenating with "" never yields an empty string, so setValue always overwrites a
        // recycled row's amount. The other setters blank their field on empty input, which is why
        // getView does no reset of its own.
        mHolder.setValue(mDatas.get(position).getValue() + "");
        mHolder.setType(mDatas.get(position).getPrefType());
        mHolder.setShop(mDatas.get(position).getShop());
        mHolder.setDesc(mDatas.get(position).getDesc());
        mHolder.setVality(mDatas.get(position).getValidPeriod());
        mHolder.setOutDate(mContext, mDatas.get(position).getHasOutDate(), mDatas.get(position).getHasUsed());
        // The highlight is drawn only for a checked coupon that is still valid, so an expired or
        // used coupon with a leftover checked flag looks unselected.
        mHolder.setItemChecked(mContext, mDatas.get(position).isHasChecked() && mDatas.get(position).getHasOutDate() == 0 && mDatas.get(position).getHasUsed() == 0);
        return convertView;
    }

    class CouponsHolder {

        TextView mValue;
        TextView mType;
        TextView mShop;
        TextView mDesc;
        TextView mVality;
        TextView mStatus;
        ImageView mChecked;
        RelativeLayout mLeft;
        RelativeLayout mRight;

        @SuppressLint("NewApi")
        public CouponsHolder(View view) {

            mValue = (TextView) view.findViewById(R.id.adapter_mycoupons_value);
            mType = (TextView) view.findViewById(R.id.adapter_mycoupons_type);
            mShop = (TextView) view.findViewById(R.id.adapter_mycoupons_shop);
            mDesc = (TextView) view.findViewById(R.id.adapter_mycoupons_desc);
            mVality = (TextView) view.findViewById(R.id.adapter_mycoupons_vality);
            mStatus = (TextView) view.findViewById(R.id.adapter_mycoupons_status);
            mChecked = (ImageView) view.findViewById(R.id.adapter_mycoupons_checked);
            mLeft = (RelativeLayout) view.findViewById(R.id.adapter_mycoupons_left);
            mRight = (RelativeLayout) view.findViewById(R.id.adapter_mycoupons_right);

        }

        /**
         * Clearing the drawable and setting white undoes a highlight left on a recycled row.
         */
        public void setItemChecked(Context mContext, boolean isChecked) {
            if (isChecked) {
                mRight.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.coupons_list_bg_checked));
                mChecked.setVisibility(View.VISIBLE);
            } else {
                mRight.setBackgroundDrawable(null);
                mRight.setBackgroundColor(Color.WHITE);
                mChecked.setVisibility(View.GONE);
            }
        }

        public void setOutDate(Context mContext, int isOutDate, int isUsed) {
            // "Used" wins over "expired". isUsed 1 gives case 2 and 已使用 whatever isOutDate is;
            // isUsed 0 with isOutDate 1 gives case 1 and 已过期; both 0 hides the status label.
            switch (isUsed == 0 ? (isOutDate == 0 ? 0 : 1) : 2) {
                case 0:
                    mLeft.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_coupon_bg));
                    mStatus.setVisibility(View.GONE);
                    break;
                case 1:
                    mLeft.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_coupon_bg_check));
                    mStatus.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
                    mStatus.setVisibility(View.VISIBLE);
                    mStatus.setText("已过期");
                    break;
                case 2:
                    mLeft.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_coupon_bg_check));
                    mStatus.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
                    mStatus.setVisibility(View.VISIBLE);
                    mStatus.setText("已使用");
                    break;
            }
        }

        public void setValue(String value) {
            if (!(TextUtils.isEmpty(value)))
                mValue.setText(value);
        }

        /**
         * Unlike setValue, empty input blanks the field, so a recycled row never shows the
         * previous coupon's type.
         */
        public void setType(String type) {
            if (!(TextUtils.isEmpty(type)))
                mType.setText(type);
            else
                mType.setText("");
        }

        public void setShop(String shop) {
            if (!(TextUtils.isEmpty(shop)))
                mShop.setText(shop);
            else
                mShop.setText("");
        }

        public void setDesc(String desc) {
            if (!(TextUtils.isEmpty(desc)))
                mDesc.setText(desc);
            else
                mDesc.setText("");
        }

        public void setVality(String vality) {
            if (!(TextUtils.isEmpty(vality)))
                mVality.setText(vality);
            else
                mVality.setText("");
        }
    }
}
