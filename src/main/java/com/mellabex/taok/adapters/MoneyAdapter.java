/*
 * Shows reward items, each with an image, type badge, title, share or finished details and a
 * countdown. The owner must call setListView before it uses updateSingleRow, which rewrites the
 * countdown of one row only when that row is on screen. updateSetDataChanged replaces the list and
 * raises a flag that makes the next getView call refresh only the countdown, not the whole row.
 * Image loading is skipped while the pull-to-refresh list is busy, and one countdown icon is
 * shared by all rows.
 */
package com.mellabex.taok.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseListAdapter;
import com.mellabex.taok.bean.MoneyItem;
import com.mellabex.taok.utils.ViewUtils;
import com.mellabex.taok.widgets.view.FrescoImageView;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import java.util.List;

public class MoneyAdapter extends BaseListAdapter<MoneyItem>
{
    /**
     * A single drawable instance is shared by every row's countdown text, so its bounds are set
     * the same each time it is used.
     */
    protected Drawable      mCountLeft;
    protected int[]         TypeRes = { R.drawable.money_type_crash, R.drawable.money_type_coupons,
            R.drawable.money_type_vipcard                          };
    private ListView        mListView;
    /**
     * Set by updateSetDataChanged and cleared by the next getView call; while it is true, that
     * call binds only the countdown.
     */
    private boolean         isNotifyedData = false;
    private PullToRefreshListView mPullView;

    public MoneyAdapter(Context context, List<MoneyItem> datas, PullToRefreshListView pull)
    {
        super(context, datas);
        this.mCountLeft = context.getResources().getDrawable(R.drawable.money_adapter_time);
        this.mPullView  = pull;
    }
    
    /**
     * Replaces the list reference instead of copying into it, then asks the list to redraw.
     */
    public void updateSetDataChanged(List<MoneyItem> data){
        this.isNotifyedData = true;
        this.mDatas = data;
        notifyDataSetChanged();
    }

    public void setListView(ListView listview){
        this.mListView = listview;
    }
    /**
     * Clears and refills the list the adapter already holds, so the owner's reference sees the
     * change too; no redraw is asked for here.
     */
    public void setData(List<MoneyItem> datas){
        this.mDatas.clear();
        this.mDatas.addAll(datas);
    }
    public void updateSingleRow(int index)
    {
        int firstVisiblePosition = this.mListView.getFirstVisiblePosition();
        int lastVisiblePosition = this.mListView.getLastVisiblePosition();

        // Rows outside the visible range have no child view, so they are left alone and bound
        // later by getView when they scroll in.
        if (index >= firstVisiblePosition && index <= lastVisiblePosition)
        {
            // Child views are numbered from the first visible row: with first visible position 5,
            // index 7 maps to child 2.
            View convertView = this.mListView.getChildAt(index - firstVisiblePosition);
            MoneyHolder mHolder = (MoneyHolder) convertView.getTag();
            String timer = this.mDatas.get(index).getTimerLeft();
            mHolder.setCountDown(timer , index);
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MoneyHolder mHolder = null;
        if (convertView == null)
        {
            convertView = mLayoutInflater.inflate(R.layout.adapter_money, null);
            mHolder = new MoneyHolder(convertView);
            convertView.setTag(mHolder);
        } else
        {
            mHolder = (MoneyHolder) convertView.getTag();
        }
        // When the flag is set, only this one row's countdown is refreshed before the flag is
        // cleared; the following calls bind rows in full.
        if (isNotifyedData){
            mHolder.setCountDown(mDatas.get(position).getTimerLeft(), position);
            isNotifyedData = false;
        }else{
            // While the pull view is busy the image load is skipped, but the text fields are still
            // bound.
            if (!mPullView.isExecutingAction()){
                mHolder.displayImage(mDatas.get(position).getImageUrl());
            }
            mHolder.setDescript(mDatas.get(position).getTitle());
            mHolder.setType(mDatas.get(position).getType());
            mHolder.setFinishInfo(mDatas.get(position).getFinishInfo());
            mHolder.setTotal(mDatas.get(position).getTotalInfo());
            mHolder.setInfo(mDatas.get(position).getShareInfo());
            // The countdown is bound last, because it also sets the background colour of the share
            // layout that setFinishInfo just showed or hid.
            mHolder.setCountDown(mDatas.get(position).getTimerLeft() , position);
        }

        return convertView;
    }

    class MoneyHolder
    {
        FrescoImageView       mImage;
        TextView     mShareTotal;
        RelativeLayout mFinishLayout;
        TextView     mFinishInfo;
        TextView     mShareInfo;
        TextView     mDescript;
        TextView     mCountDown;
        ImageView    mType;
        RelativeLayout mShareLayout,mCountLayout;

        public MoneyHolder(View v)
        {
            mImage     = (FrescoImageView) v.findViewById(R.id.adapter_money_logo);
            mType      = (ImageView) v.findViewById(R.id.adapter_money_type);
            mShareTotal = (TextView) v.findViewById(R.id.adapter_money_shareTotal);
            mShareInfo = (TextView) v.findViewById(R.id.adapter_money_shareDescr);
            mFinishInfo= (TextView) v.findViewById(R.id.adapter_money_none);
            mDescript  = (TextView) v.findViewById(R.id.adapter_money_descript);
            mCountDown = (TextView) v.findViewById(R.id.adapter_money_countDown);
            mShareLayout = (RelativeLayout) v.findViewById(R.id.adapter_money_shareLayout);
            mCountLayout = (RelativeLayout) v.findViewById(R.id.adapter_money_cout_layout);
            mFinishLayout= (RelativeLayout) v.findViewById(R.id.adapter_money_none_layout);
            // Aspect ratio 2.4 is set once per inflated row.
            mImage.setAspectRatio(2.4f);
        }

        public void displayImage(String url)
        {
            // The URL is passed to a helper that chooses between GIF and static loading.
            ViewUtils.loadGifOrNot(url, mImage);
        }

        public void setType(int type)
        {
            // Types 1, 2 and 3 each show their own badge; any other value hides the badge, so a
            // recycled row does not keep the old one.
            switch (type)
            {
            case 1:
                mType.setVisibility(View.VISIBLE);
                mType.setImageResource(R.drawable.money_type_crash);
                break;
            case 2:
                mType.setVisibility(View.VISIBLE);
                mType.setImageResource(R.drawable.money_type_coupons);
                break;
            case 3:
                mType.setVisibility(View.VISIBLE);
                mType.setImageResource(R.drawable.money_type_vipcard);
                break;
            default:
                mType.setVisibility(View.GONE);
                break;
            }
        }
        
        public void setTotal(String totle){
            if (!TextUtils.isEmpty(totle)){
                mShareTotal.setVisibility(View.VISIBLE);
                mShareTotal.setText(totle);
            }else{
                mShareTotal.setVisibility(View.GONE);
            }
        }
        
        public void setFinishInfoVisible(boolean shown){
            if (shown)
                mFinishInfo.setVisibility(View.VISIBLE);
            else
                mFinishInfo.setVisibility(View.GONE);
        }

        public void setInfo(String info)
        {
            if (!TextUtils.isEmpty(info))
            {
                mShareInfo.setVisibility(View.VISIBLE);
                mShareInfo.setText(info);
            } else
            {
                mShareInfo.setVisibility(View.GONE);
            }
        }
        
        /**
         * A row shows exactly one of its two layouts: the share layout when there is no finish
         * text, otherwise the finish layout carrying that text.
         */
        public void setFinishInfo(String info){
            if (TextUtils.isEmpty(info)){
                mShareLayout.setVisibility(View.VISIBLE);
                mFinishLayout.setVisibility(View.GONE);
            }else{
                mFinishLayout.setVisibility(View.VISIBLE);
                mShareLayout.setVisibility(View.GONE);
                mFinishInfo.setText(info);
            }
        }

        public void setDescript(String des)
        {
            if (!TextUtils.isEmpty(des))
            {
                mDescript.setText(des);
            } else
            {
                mDescript.setText("");
            }
        }

        public void setCountDown(String timer , int pos)
        {
            // An empty timer hides the countdown and makes the share background fully opaque; a
            // non-empty one shows the countdown over the same colour at alpha 0x33, about 20%
            // opacity.
            if (isTimerNeedHiding(timer))
            {
                mCountLayout.setVisibility(View.GONE);
                mShareLayout.setBackgroundColor(Color.parseColor("#FFFF573C"));
            } else
            {
                mCountLayout.setVisibility(View.VISIBLE);
                mShareLayout.setBackgroundColor(Color.parseColor("#33FF573C"));
                Log.e(""+pos ,"---->倒计时： "+ timer);
                mCountDown.setText(timer);
                // Bounds of 0..40 are needed because setCompoundDrawables draws with the
                // drawable's own bounds, unlike the variant that sets them from the intrinsic
                // size.
                mCountLeft.setBounds(0, 0, 40, 40);
                mCountDown.setCompoundDrawables(mCountLeft, null, null, null);
                mCountDown.setCompoundDrawablePadding(0);
            }
        }
        
        private boolean isTimerNeedHiding(String timer){
            // TextUtils.isEmpty already covers null and the empty string, so the equals test adds
            // no other case.
            return TextUtils.isEmpty(timer) || timer.equals("");
        }
    }
}
