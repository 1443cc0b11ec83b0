/*
 * Shows a list of member records, each row with an avatar, nickname, rank, a cash figure, a flow
 * of label chips and an action button. Pressing a row's action button records that row's position
 * in mCurrentItem and toggles one shared popup window; the popup's callbacks then read the member
 * id at mCurrentItem and run a friend operation or open another screen before closing the popup.
 * Avatar loading and opening the popup are both skipped while the pull-to-refresh list is busy.
 */
package com.mellabex.taok.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.activitys.main.HairWalfareActivity;
import com.mellabex.taok.base.BaseListAdapter;
import com.mellabex.taok.bean.LabelBean;
import com.mellabex.taok.bean.UClient;
import com.mellabex.taok.manager.FriendOpr;
import com.mellabex.taok.utils.FrescoDisplayUtils;
import com.mellabex.taok.utils.ViewUtils;
import com.mellabex.taok.widgets.dialog.OperWindow;
import com.mellabex.taok.widgets.layout.FlowLayout;
import com.mellabex.taok.widgets.view.FrescoImageView;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import java.util.List;

public class JuntoAdapter extends BaseListAdapter<UClient>
{
    int                         visibleLastIndex;
    /**
     * Position of the row whose action button was pressed last, -1 until a press. Every
     * OnOprListener callback uses it as the index into mDatas, so it must be set before the popup
     * can be shown.
     */
    int                         mCurrentItem   = -1;
    Activity                    mActivity;
    Resources                   res;
    /**
     * One popup is shared by all rows; its callbacks know which member they act on only through
     * mCurrentItem.
     */
    OperWindow                  mOprWindow;
    boolean                     isScrolling    = false;
    PullToRefreshListView       mPullToView;

    public JuntoAdapter(Context context, Activity activity, List<UClient> datas, ListView view,
            PullToRefreshListView pullToRefresh)
    {
        super(context, datas);
        this.mActivity = activity;
        res = this.mContext.getResources();
        this.mOprWindow = new OperWindow(activity, new OnOprListener());
        this.mPullToView = pullToRefresh;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        JuntoHolder mHolder = null;
        if (convertView == null)
        {
            convertView = mLayoutInflater.inflate(R.layout.adapter_junto, null);
            mHolder = new JuntoHolder(mContext, convertView);
            convertView.setTag(mHolder);
        } else
        {
            mHolder = (JuntoHolder) convertView.getTag();
        }
        // While the pull view is carrying out an action, avatars are not loaded; the rest of the
        // row is still bound.
        if (!mPullToView.isExecutingAction())
        {
            mHolder.setAvatar(mDatas.get(position).getAvatarUrl(), position);
        }

        mHolder.setNickName(mDatas.get(position).getNickName());
        mHolder.setTag(mDatas.get(position).getRank());
        mHolder.setCrash(mDatas.get(position).getCrashStr());
        // Labels already in the row are cleared, then rebuilt only when the item has tabs. A null
        // or empty list leaves the row without labels.
        mHolder.setTabs(position);
        // A new click listener is made on each bind, so a recycled button always carries the
        // position it currently shows instead of the one it was first built for.
        mHolder.setOnAct(position);

        return convertView;
    }

    /**
     * Toggles the shared popup next to the pressed view: a second press while it is open closes
     * it. isWrapBottom chooses the side; when it is true the popup opens below the view with the
     * up-pointing background, otherwise it opens above with the down-pointing one.
     */
    void showOpr(View v)
    {
        if (mOprWindow.isWrapBottom(v))
        {
            mOprWindow.setBackground(res.getDrawable(R.drawable.pop_bg_up_right));
            if (mOprWindow.isShowing())
            {
                mOprWindow.dismiss();
            } else
            {
                mOprWindow.showAsDown(v);
            }
        } else
        {
            mOprWindow.setBackground(res.getDrawable(R.drawable.pop_bg_down_right));
            if (mOprWindow.isShowing())
            {
                mOprWindow.dismiss();
            } else
            {
                mOprWindow.showAsUp(v);
            }
        }
    }

    class JuntoHolder
    {
        Context         context;
        FrescoImageView       avatar;
        ImageView       act;
        FlowLayout      mFlowLayout;
        TextView        nick;
        TextView        tag;
        TextView        crash;
        TextView        coupon;

        public JuntoHolder(Context context, View v)
        {
            this.context = context;
            this.avatar = (FrescoImageView) v.findViewById(R.id.junto_avatar);
            this.act = (ImageView) v.findViewById(R.id.junto_opera);
            this.mFlowLayout = (FlowLayout) v.findViewById(R.id.junto_flow_layout);
            this.nick = (TextView) v.findViewById(R.id.junto_nickName);
            this.tag = (TextView) v.findViewById(R.id.junto_tag);
            this.crash = (TextView) v.findViewById(R.id.junto_crash);
            this.coupon = (TextView) v.findViewById(R.id.junto_coupon);
            // Rounds the avatar corners with radius 10, once per inflated row.
            FrescoDisplayUtils.setRoundRadius(avatar, 10f);
        }

        public void setAvatar(String url, int pos)
        {
            FrescoDisplayUtils.displayImage(url, avatar);
        }

        public void setNickName(String nick)
        {
            // An empty nickname clears the text, so a recycled row does not show the previous
            // member's name.
            if (!TextUtils.isEmpty(nick))
            {
                ViewUtils.setTextViewWrapped(context, this.nick, nick, 12);
                this.nick.setText(nick);
            } else
            {
                this.nick.setText("");
            }
        }

        public void setTag(String tag)
        {
            // The rank view is hidden when there is no rank and made visible again when there is
            // one, so recycled rows switch both ways.
            if (!TextUtils.isEmpty(tag))
            {
                this.tag.setVisibility(View.VISIBLE);
                this.tag.setText(tag);
            } else
            {
                this.tag.setVisibility(View.GONE);
            }
        }

        public void setCrash(String crash)
        {
            // A null or empty value clears the row's previous text.
            if (!TextUtils.isEmpty(crash))
                this.crash.setText("现金" + crash);
            else
                this.crash.setText("");
        }

        public void setCoupon(String coupon)
        {
            // Only a non-empty value writes text; an empty one leaves the view as it is.
            if (!TextUtils.isEmpty(coupon))
                this.coupon.setText("优惠券" + coupon);
        }

        public void setOnAct(int pos)
        {
            act.setOnClickListener(new OnOperationListener(pos, act));
        }

        public void setTabs(int pos)
        {
            List<LabelBean> tabs = mDatas.get(pos).getTabs();
            mFlowLayout.removeAllViews();
            if (tabs != null && tabs.size() > 0)
            {
                // One text chip is added to the flow layout for each label, in list order.
                for (LabelBean label : tabs)
                {
                    ViewUtils.addTextView(mContext, label.getName(), mFlowLayout, false);
                }
            }
        }
    }

    class OnOperationListener implements View.OnClickListener
    {
        int         pos = -1;
        ImageView   v;

        public OnOperationListener(int pos, ImageView v)
        {
            this.pos = pos;
            this.v = v;
        }

        @Override
        public void onClick(View v)
        {
            // Presses are ignored during refresh or load, so mCurrentItem cannot be moved while
            // the list data may be changing.
            if (!mPullToView.isRefreshingOrLoading())
            {
                mCurrentItem = pos;
                // The clicked view, not the stored button field, is what the popup is placed
                // against.
                showOpr(v);
            }
        }
    }

    class OnOprListener implements OperWindow.OnOperatListener
    {

        @Override
        public void onPirate()
        {
            // Each callback runs its operation for the member at mCurrentItem and then closes the
            // popup.
            FriendOpr.robbery(mContext, mDatas.get(mCurrentItem).getMemberId());
            mOprWindow.dismiss();
        }

        @Override
        public void onReward()
        {
            Intent in = new Intent(mContext, HairWalfareActivity.class);
            Bundle bundle = new Bundle();
            // The opened screen gets a FROM value of 1 and the member id under ID.
            bundle.putInt("FROM", 1);
            bundle.putString("ID", mDatas.get(mCurrentItem).getMemberId());
            in.putExtras(bundle);
            goToActivity(in);
            mOprWindow.dismiss();
        }

        @Override
        public void onCabble()
        {
            FriendOpr.cabble(mContext, mDatas.get(mCurrentItem).getMemberId());
            mOprWindow.dismiss();
        }

        @Override
        public void onPaise()
        {
            FriendOpr.praise(mContext, mDatas.get(mCurrentItem).getMemberId());
            mOprWindow.dismiss();
        }

        @Override
        public void onCritize()
        {
            FriendOpr.critize(mContext, mDatas.get(mCurrentItem).getMemberId());
            mOprWindow.dismiss();
        }
    }
}
