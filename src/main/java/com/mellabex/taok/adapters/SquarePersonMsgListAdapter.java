/*
 * Binds a list of person messages, and each row shows an avatar, name, rank, date and text.
 * Depending on the message type, a row also shows a horizontal gallery of benefit items or a cash
 * layout. The author's own rows get a delete button. Other rows get a menu that opens one shared
 * popup with like/unlike and report actions. Tapping a benefit item requests a card or coupon
 * through SquareProtocol, and the responses change mDatas in place and refresh the list.
 * mCurrentItem is the shared selection: the menu click sets it, and the popup and its network
 * callbacks read it.
 */
package com.mellabex.taok.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.log.LoginActivity;
import com.mellabex.taok.activitys.my.CardOrCouponDetailActivity;
import com.mellabex.taok.activitys.square.CashSnatchDetailsActivity;
import com.mellabex.taok.activitys.square.InformActivity;
import com.mellabex.taok.activitys.square.PersonalPageActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.base.BaseListAdapter;
import com.mellabex.taok.bean.PersonMessageBean;
import com.mellabex.taok.bean.PrefBean;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.square.SquareProtocol;
import com.mellabex.taok.utils.FrescoDisplayUtils;
import com.mellabex.taok.utils.ViewUtils;
import com.mellabex.taok.widgets.dialog.SimpleDialog;
import com.mellabex.taok.widgets.dialog.SnatchWelfareResultDialog;
import com.mellabex.taok.widgets.view.DegredTextView;
import com.mellabex.taok.widgets.view.FrescoImageView;
import com.mellabex.taok.widgets.view.HorizontalScrolledGallery;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends BaseListAdapter, which supplies mDatas, mContext, mLayoutInflater, goToActivity and
 * showToastShort2s as used throughout the class.
 */
public class SquarePersonMsgListAdapter extends BaseListAdapter<PersonMessageBean> {
    /**
     * The popup and its views are built lazily on the first menu click and reused for every row
     * until clearCache drops them.
     */
    private PopupWindow mWindow;
    private View mPopupView;
    private TextView mFav, mReport;
    private ImageView mFavImg, mReportImg;
    /**
     * windowSize holds the measured popup width and height, and location holds the anchor's screen
     * position. Both feed the popup offset in showMoreWindow.
     */
    private int[] windowSize;
    private int[] location;
    /**
     * Stays -1 until a menu click. initDrawablesLeft and the popup handlers index mDatas with it,
     * so it must be set before the popup is built or shown.
     */
    int mCurrentItem = -1;

    /**
     * Holds the PerPrefAdapter created by the most recent setGallery call. The rob callbacks push
     * the updated benefit list into it.
     */
    private PerPrefAdapter mAdapter;
    private BaseApplication mApplication;
    /**
     * A value of 0 makes popup and gallery actions ask for login first. A value of 1 skips that
     * check, and a successful unlike then removes the row from the list.
     */
    private int moreShowType = 0;
    /**
     * Falls back to "" so the equals checks in setOperateBtnStatus and OnGridItemClickListener
     * never run on null. It is read only once, in the constructor.
     */
    private String mOwnerId = "";

    private SquareProtocol mSquareProtocol = new SquareProtocol();
    /**
     * The caller's handler receives what = 1 whenever a delete or unlike empties the list.
     */
    private Handler mHandler;
    private Resources res;
    private PullToRefreshListView mPullView;

    /**
     * Clears the robbing flag of one benefit item after the delay set in enableRobbingStatus. It
     * is built with a Callback only, so it runs on the looper of the thread that creates the
     * adapter.
     */
    private Handler UIHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle mBundle = msg.getData();
                    if (mBundle != null) {
                        // These keys must match the ones written by enableRobbingStatus: POSITION
                        // is the row and POS is the index in that row's benefit list.
                        int position = mBundle.getInt("POSITION");
                        int pos = mBundle.getInt("POS");
                        ((PrefBean) mDatas.get(position).getBenefitList().get(pos)).setIsRobbing(false);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * pull is consulted on every getView, and mHandler is only messaged when the list becomes
     * empty.
     */
    public SquarePersonMsgListAdapter(Context context, List<PersonMessageBean> datas,
                                      int showType, Handler mHandler, PullToRefreshListView pull) {
        super(context, datas);
        mOwnerId = BaseApplication.getInstance().mMemberId;
        if (mOwnerId == null)
            mOwnerId = "";
        this.moreShowType = showType;
        this.mHandler = mHandler;
        res = mContext.getResources();
        mPullView = pull;
    }

    /**
     * Replaces the list reference and redraws. Inside this class the argument is mDatas itself, so
     * the call only triggers notifyDataSetChanged.
     */
    public void updateListView(List<PersonMessageBean> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    /**
     * After this, the next menu click inflates, measures and configures a fresh popup.
     */
    public void clearCache() {
        mPopupView = null;
        mWindow = null;
        windowSize = null;
        location = null;
    }

    /**
     * Uses the view holder pattern: the holder is created once per inflated view, stored as its
     * tag and reused when the view is recycled.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PersonalPageHolder mHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.square_person_message_list_item, null);
            mHolder = new PersonalPageHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (PersonalPageHolder) convertView.getTag();
        }
        // While the pull view is executing an action, avatar loading is skipped, so a recycled
        // view keeps its previous image and that image's click position.
        if (!mPullView.isExecutingAction()) {
            mHolder.setAvatar(mDatas.get(position).getAvatar(), position);
        }
        mHolder.setName(mDatas.get(position).getNickname(), position);
        mHolder.setRank(mDatas.get(position).getRank(), position);
        mHolder.setDate(mDatas.get(position).getPublishDate());
        mHolder.setContent(mDatas.get(position).getContent());
        mHolder.setType(mDatas.get(position).getType());
        // The cash layout's listener is set for every row, but setType makes the layout visible
        // only for type 4.
        mHolder.mCrashLayout.setOnClickListener(new OnMsgClickListener(position));
        mHolder.setOperateBtnStatus(position);
        // Only types 1 and 2 fill the gallery. For type 3 or 4, setType has already hidden it.
        if (mDatas.get(position).getType() == 1 || mDatas.get(position).getType() == 2)
            mHolder.setGallery(mDatas.get(position).getBenefitList(), position);
        return convertView;
    }

    /**
     * menu window
     */
    private void showMoreWindow(View v) {
        if (mWindow == null) {
            initMoreWindow();
            location = ViewUtils.locateView(v);
            // The popup sits left of the anchor, vertically centred on it and shifted down 45 px.
            // For example, an anchor at (600, 400) with a 200x100 popup gives (600-200, 400-50+45)
            // = (400, 395).
            mWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                    location[0] - windowSize[0], location[1] - windowSize[1] / 2 + 45);
        } else if (mWindow.isShowing()) {
            mWindow.dismiss();
        } else {
            // The popup is reused across rows, so its labels must be reset from the newly selected
            // item before each show.
            initDrawablesLeft();
            location = ViewUtils.locateView(v);
            mWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                    location[0] - windowSize[0], location[1] - windowSize[1] / 2 + 45);
        }
    }

    private void initMoreWindow() {
        if (mPopupView == null)
            initPopupView();
        // The popup is measured once and the size is cached until clearCache clears it.
        if (windowSize == null || windowSize.length <= 0)
            windowSize = ViewUtils.meatureView(mPopupView);
        // Created without a touch-dismiss setup of its own; ViewUtils.configPopupWindow applies
        // the window configuration.
        mWindow = new PopupWindow(mPopupView, windowSize[0], windowSize[1]);
        ViewUtils.configPopupWindow(mWindow, null);
    }

    private void initPopupView() {
        mPopupView = mLayoutInflater.inflate(R.layout.popup_personal_page, null);
        mFav = (TextView) mPopupView.findViewById(R.id.popup_personal_page_fav);
        mReport = (TextView) mPopupView.findViewById(R.id.popup_personal_page_report);
        mFavImg = (ImageView) mPopupView.findViewById(R.id.popup_personal_page_fav_img);
        mReportImg = (ImageView) mPopupView.findViewById(R.id.popup_personal_page_report_img);
        // One listener serves all four views and tells them apart by view id in
        // OnMenuItemClickListener.
        OnMenuItemClickListener l = new OnMenuItemClickListener();
        mFav.setOnClickListener(l);
        mReport.setOnClickListener(l);
        mFavImg.setOnClickListener(l);
        mReportImg.setOnClickListener(l);
        // Reads mDatas at mCurrentItem, so this needs the menu click to have set a valid index
        // first.
        initDrawablesLeft();
    }

    /**
     * A likeType of 0 shows the like label and icon. Any other value shows the opposite label with
     * the "tired" icon.
     */
    private void initDrawablesLeft() {
        if (mDatas.get(mCurrentItem).getLikeType() == 0) {// have not fav
            mFav.setText("喜欢");
            mFavImg.setImageResource(R.drawable.personal_page_fav);
        } else {//faved
            mFav.setText("厌烦");
            mFavImg.setImageResource(R.drawable.personal_page_tired);
        }
        mReportImg.setImageResource(R.drawable.personal_page_report);
    }

    private void likeOperate(String actId) {
        // The bean is captured when the request is made, so the callback toggles the same object
        // even if mCurrentItem changes before the response arrives.
        final PersonMessageBean bean = mDatas.get(mCurrentItem);
        mSquareProtocol.requestData(mContext, "/favorite/addActionLike",
                mSquareProtocol.getAddSquareFavParams(mContext, actId),
                new ProtocolAbs.OnRespnseListener() {

                    @Override
                    public void onResponse(boolean isSucess, String result) {
                        if (isSucess) {
                            // The popup switches to its unlike state right away, so a second tap
                            // sends the cancel request instead.
                            mFav.setText("厌烦");
                            mFavImg.setImageResource(R.drawable.personal_page_tired);
                            // indexOf returns -1 if the bean has left the list in the meantime.
                            // The guard below then leaves it out rather than re-adding it.
                            int index = mDatas.indexOf(bean);
                            mDatas.remove(bean);
                            // likeType toggles between 0 and 1: (0 + 1) % 2 = 1 and (1 + 1) % 2 =
                            // 0. Removing and re-adding at its index keeps the item in the same
                            // list position.
                            bean.setLikeType((bean.getLikeType() + 1) % 2);
                            if (index >= 0)
                                mDatas.add(index, bean);
                        } else {
                            // Shown when the server answers but reports failure; the message is
                            // parsed from the response body.
                            showToastShort2s(mSquareProtocol.getResaultMsg(result));
                        }
                    }
                }, new ProtocolAbs.OnErrorListener() {

                    @Override
                    public void onError(VolleyError error) {
                        showToastShort2s(errorText(error));
                    }
                });
    }

    /**
     * Unlike likeOperate, this reads mCurrentItem when the response arrives, not when the request
     * is sent.
     */
    private void unlikeOperate(String actId) {
        mSquareProtocol.requestData(mContext, "/favorite/cancelActionLike",
                mSquareProtocol.getCancelSquareFavParams(mContext, actId),
                new ProtocolAbs.OnRespnseListener() {
                    @Override
                    public void onResponse(boolean isSucess, String result) {
                        if (isSucess) {
                            // When moreShowType is 1, the list holds only liked items, so
                            // cancelling a like removes the row outright.
                            if (moreShowType == 1) {
                                mDatas.remove(mCurrentItem);
                                updateListView((ArrayList<PersonMessageBean>) mDatas);
                                if (mApplication == null)
                                    mApplication = BaseApplication.getInstance();
                                // Marks the square screen for reloading, since its like state has
                                // changed.
                                mApplication.isSquareNeedRefresh = true;
                                if(mDatas.size() == 0) {
                                    // Tells the caller the list is now empty.
                                    mHandler.sendEmptyMessage(1);
                                }
                                if (mWindow.isShowing())
                                    mWindow.dismiss();
                            } else {
                                mFav.setText("喜欢");
                                mFavImg.setImageResource(R.drawable.personal_page_fav);
                                // Otherwise the row stays and its likeType is toggled in place
                                // with the same (x + 1) % 2 rule as likeOperate.
                                PersonMessageBean bean = mDatas.get(mCurrentItem);
                                mDatas.remove(bean);
                                bean.setLikeType((bean.getLikeType() + 1) % 2);
                                mDatas.add(mCurrentItem, bean);
                            }
                        } else {
                            showToastShort2s(mSquareProtocol.getResaultMsg(result));
                        }
                    }
                }, new ProtocolAbs.OnErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        showToastShort2s(errorText(error));
                    }
                });
    }

    /**
     * The delete request sends the item ID and the message type as a string.
     */
    private void delOperate(final int pos) {
        final PersonMessageBean bean = mDatas.get(pos);
        mSquareProtocol.requestData(mContext, "/square/delAction",
                mSquareProtocol.getDelActionParams(mContext, bean.getItemID(), String.valueOf(bean.getType())),
                new ProtocolAbs.OnRespnseListener() {
                    @Override
                    public void onResponse(boolean isSucess, String result) {
                        if (isSucess) {
                            // pos was captured when the delete dialog was shown. The item read
                            // at that index is removed once the server confirms.
                            mDatas.remove(bean);
                            updateListView((ArrayList<PersonMessageBean>) mDatas);
                            // Same empty-list signal as in unlikeOperate.
                            if(mDatas.size() == 0) {
                                mHandler.sendEmptyMessage(1);
                            }
                        } else {
                            showToastShort2s(mSquareProtocol.getResaultMsg(result));
                        }
                    }
                }, new ProtocolAbs.OnErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        showToastShort2s(errorText(error));
                    }
                });
    }

    /**
     * position is the message row and pos is the benefit's index in that row's list. Both are used
     * both to clear the robbing flag and to replace the entry.
     */
    private void robCardOperate(String actId, final PrefBean bean, final int position, final int pos) {
        mSquareProtocol.requestData(mContext, "/square/getCard",
                mSquareProtocol.getRobCardParams(mContext, actId, bean.getId()),
                new ProtocolAbs.OnRespnseListener() {
                    @Override
                    public void onResponse(boolean isSucess, String result) {
                        // Runs for both success and failure responses and clears the robbing flag
                        // 100 ms later through UIHandler.
                        enableRobbingStatus(position, pos);
                        if (isSucess) {
                            PersonMessageBean tempMsg = mDatas.get(position);
                            List<PrefBean> tempWelfareList = tempMsg.getBenefitList();
                            // The same bean goes back at the same index with hasExists set to 1,
                            // so the gallery click guard rejects any further taps on it.
                            tempWelfareList.remove(pos);
                            bean.setHasExists(1);
                            tempWelfareList.add(pos, bean);
                            // Refreshes the gallery adapter with the changed benefit list and then
                            // redraws the rows.
                            mAdapter.updateListView(tempWelfareList);
                            notifyDataSetChanged();
                            // The last argument selects the dialog variant: 0 here after a card, 1
                            // after a coupon and 2 on failure. The dialog's click opens the detail
                            // page with the bean's type and ID.
                            new SnatchWelfareResultDialog(mContext, bean.getTitle(), new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent in = new Intent(mContext, CardOrCouponDetailActivity.class);
                                    in.putExtra("FROM", bean.getType());
                                    in.putExtra("ID", bean.getId());
                                    goToActivity(in);
                                }
                            }, 0).show();
                        } else {
                            new SnatchWelfareResultDialog(mContext, null, null, 2).show();
                        }
                    }
                }, new ProtocolAbs.OnErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        // On a network error the flag is cleared at once, not through the delayed
                        // message.
                        mDatas.get(position).getBenefitList().get(pos).setIsRobbing(false);
                        showToastShort2s(errorText(error));
                    }
                });
    }

    /**
     * Mirrors robCardOperate, but calls the coupon endpoint and shows dialog variant 1.
     */
    private void robCouponOperate(String actId, final PrefBean bean, final int position, final int pos) {
        mSquareProtocol.requestData(mContext, "/square/getCoupon",
                mSquareProtocol.getRobCouponParams(mContext, actId, bean.getId()),
                new ProtocolAbs.OnRespnseListener() {
                    @Override
                    public void onResponse(boolean isSucess, String result) {
                        enableRobbingStatus(position, pos);
                        if (isSucess) {
                            PersonMessageBean tempMsg = mDatas.get(position);
                            List<PrefBean> tempWelfareList = tempMsg.getBenefitList();
                            tempWelfareList.remove(pos);
                            bean.setHasExists(1);
                            tempWelfareList.add(pos, bean);
                            mAdapter.updateListView(tempWelfareList);
                            notifyDataSetChanged();
                            new SnatchWelfareResultDialog(mContext, bean.getTitle(), new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent in = new Intent(mContext, CardOrCouponDetailActivity.class);
                                    in.putExtra("FROM", bean.getType());
                                    in.putExtra("ID", bean.getId());
                                    goToActivity(in);
                                }
                            }, 1).show();
                        } else {
                            new SnatchWelfareResultDialog(mContext, null, null, 2).show();
                        }
                    }
                }, new ProtocolAbs.OnErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        mDatas.get(position).getBenefitList().get(pos).setIsRobbing(false);
                        showToastShort2s(errorText(error));
                    }
                });
    }

    /**
     * Prefers the raw response body, decoded with the platform default charset. Without one it
     * falls back to the error's toString.
     */
    private static String errorText(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null)
            return new String(error.networkResponse.data);
        return error.toString();
    }

    private void enableRobbingStatus(int position, int pos) {
        // what = 1 routes to the only case UIHandler handles, and the 100 ms delay defers the flag
        // reset.
        Message msg = UIHandler.obtainMessage(1);
        Bundle mBundle = new Bundle();
        mBundle.putInt("POSITION", position);
        mBundle.putInt("POS", pos);
        msg.setData(mBundle);
        UIHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * Returns false at once when not logged in and only shows a dialog. Its confirm button opens
     * LoginActivity, but the action that called this is not retried after login.
     */
    private boolean isLogin() {
        boolean isLogined = false;
        BaseApplication.getInstance();
        if (!BaseApplication.hasLogined) {
            new SimpleDialog(mContext, "您当前尚未登录，现在登录？",
                    null, "取消", "去登录", null,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            intent.putExtra("LoginFrom", "Activity_Finish");
                            goToActivity(intent);
                        }
                    }, 0).show();
        } else {
            isLogined = true;
        }
        return isLogined;
    }

    /**
     * Holds one row's views. Each setter also rebinds the click listeners with the current
     * position, because recycled views carry the listeners of their previous row.
     */
    private class PersonalPageHolder {
        FrescoImageView avatarImg;
        TextView mName, mRank;
        TextView mDelete;
        TextView mDate, mContent;
        HorizontalScrolledGallery mGallery;
        ImageView mMenu;
        RelativeLayout mCrashLayout;
        TextView mCrashValue;
        DegredTextView mCrashStatus;

        public PersonalPageHolder(View v) {
            avatarImg = (FrescoImageView) v.findViewById(R.id.avatar_img);
            mName = (TextView) v.findViewById(R.id.name_tv);
            mRank = (TextView) v.findViewById(R.id.rank_tv);
            mDelete = (TextView) v.findViewById(R.id.delete_tv);
            mDate = (TextView) v.findViewById(R.id.adapter_personalPage_date);
            mContent = (TextView) v.findViewById(R.id.content_tv);
            mGallery = (HorizontalScrolledGallery) v.findViewById(R.id.adapter_personalPage_gridview);
            mMenu = (ImageView) v.findViewById(R.id.adapter_personalPage_menu);
            mCrashLayout = (RelativeLayout) v.findViewById(R.id.adapter_personalPage_crashLayout);
            mCrashValue = (TextView) v.findViewById(R.id.adapter_personalPage_crash_value);
            mCrashStatus = (DegredTextView) v.findViewById(R.id.adapter_personalPage_crash_status);

            // Rounds the avatar corners with radius 10.0.
            FrescoDisplayUtils.setRoundRadius(avatarImg, 10.0F);
        }

        public void setAvatar(String strUrl, int pos) {
            FrescoDisplayUtils.displayImage(strUrl, avatarImg);
            // Tapping the avatar opens the author's personal page through OnMsgClickListener.
            avatarImg.setOnClickListener(new OnMsgClickListener(pos));
        }

        public void setName(String str, int pos) {
            if (!TextUtils.isEmpty(str)) {
                mName.setText(str);
            } else {
                mName.setText("");
            }
            mName.setOnClickListener(new OnMsgClickListener(pos));
        }

        /**
         * An empty rank leaves the text as it was, so a recycled view keeps the previous row's
         * rank.
         */
        public void setRank(String str, int pos) {
            if (!TextUtils.isEmpty(str)) {
                mRank.setText(str);
            }
            mRank.setOnClickListener(new OnMsgClickListener(pos));
        }

        /**
         * As with rank, an empty date keeps whatever the recycled view last showed.
         */
        public void setDate(String str) {
            if (!TextUtils.isEmpty(str))
                mDate.setText(str);
        }

        /**
         * Unlike rank and date, empty content is cleared explicitly.
         */
        public void setContent(String str) {
            if (!TextUtils.isEmpty(str))
                mContent.setText(str);
            else
                mContent.setText("");
        }

        /**
         * Rows whose member ID matches the logged-in owner show delete instead of the menu. Each
         * button gets a listener bound to this row.
         */
        public void setOperateBtnStatus(int pos) {
            if (mOwnerId.equals(mDatas.get(pos).getMemberID())) {
                mDelete.setVisibility(View.VISIBLE);
                mMenu.setVisibility(View.GONE);
                mDelete.setOnClickListener(new OnMsgClickListener(pos));
            } else {
                mDelete.setVisibility(View.GONE);
                mMenu.setVisibility(View.VISIBLE);
                mMenu.setOnClickListener(new OnMsgClickListener(pos));
            }
        }

        /**
         * Types 1 and 2 show the gallery, type 3 shows neither, and type 4 shows the cash layout.
         * Any other value leaves visibility as the recycled view had it.
         */
        public void setType(int type) {
            switch (type) {
                case 1:
                    mGallery.setVisibility(View.VISIBLE);
                    mCrashLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    mGallery.setVisibility(View.VISIBLE);
                    mCrashLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    mGallery.setVisibility(View.GONE);
                    mCrashLayout.setVisibility(View.GONE);
                    break;
                case 4:
                    mGallery.setVisibility(View.GONE);
                    mCrashLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * A new PerPrefAdapter is made on every bind and stored in the shared mAdapter field. An
         * empty or null list hides the gallery instead.
         */
        public void setGallery(List<PrefBean> data, int pos) {
            if (data != null && data.size() > 0) {
                mAdapter = new PerPrefAdapter(mContext, data);
                mGallery.initDatas(mAdapter);
                // The listener captures the row position, so a benefit tap resolves to
                // mDatas[pos].getBenefitList().get(index).
                mGallery.setOnItemClickListener(new OnGridItemClickListener(pos));
            } else {
                mGallery.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by the avatar, name, rank, cash layout, menu and delete views. It dispatches by view
     * id and uses the position captured at bind time.
     */
    private class OnMsgClickListener implements OnClickListener {
        int pos;

        public OnMsgClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.avatar_img:
                case R.id.name_tv:
                case R.id.rank_tv:
                    Bundle mBundle = new Bundle();
                    // The personal page gets the message author's member ID under "ID".
                    mBundle.putString("ID", mDatas.get(pos).getMemberID());
                    Intent mIntent = new Intent(mContext, PersonalPageActivity.class);
                    mIntent.putExtras(mBundle);
                    goToActivity(mIntent);
                    break;
                case R.id.adapter_personalPage_crashLayout:
                    // The cash snatch page opens without any extras.
                    goToActivity(new Intent(mContext, CashSnatchDetailsActivity.class));
                    break;
                case R.id.adapter_personalPage_menu:
                    // Must come before showMoreWindow, which builds or refreshes the popup from
                    // this index.
                    mCurrentItem = pos;
                    showMoreWindow(v);
                    break;
                case R.id.delete_tv:
                    // Login is checked before the confirm dialog. Confirming passes the captured
                    // position to delOperate.
                    if (isLogin()) {
                        new SimpleDialog(mContext, "确定删除本条信息？",
                                null, "取消", "确定", null, new OnClickListener() {
                            @Override
                            public void onClick(View convertView) {
                                delOperate(pos);
                            }
                        }, 0).show();
                    }
                    break;
            }
        }
    }

    /**
     * Handles all four popup views. The like entries decide between like and unlike, and the
     * report entries open InformActivity.
     */
    private class OnMenuItemClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Only moreShowType 0 requires login. If that check fails, the method returns and the
            // popup stays open.
            if (moreShowType == 0) {
                if (!isLogin())
                    return;
            }
            switch (v.getId()) {
                case R.id.popup_personal_page_fav_img:
                case R.id.popup_personal_page_fav:
                    // The same likeType test as initDrawablesLeft, so the action matches the label
                    // the user saw.
                    if (mDatas.get(mCurrentItem).getLikeType() == 0) {//have not fav
                        likeOperate(mDatas.get(mCurrentItem).getItemID());
                    } else {
                        unlikeOperate(mDatas.get(mCurrentItem).getItemID());
                    }
                    break;
                case R.id.popup_personal_page_report_img:
                case R.id.popup_personal_page_report:
                    Intent in = new Intent(mContext, InformActivity.class);
                    // The report page receives the message's item ID, not the author's member ID.
                    in.putExtra("ID", mDatas.get(mCurrentItem).getItemID());
                    goToActivity(in);
                    break;
            }
            // After either action the popup is dismissed. Like and unlike results arrive later and
            // update the labels through their callbacks.
            if (mWindow.isShowing())
                mWindow.dismiss();
        }
    }

    /**
     * Handles taps on benefit items in one row's gallery. position is the row and pos is the
     * tapped item's index.
     */
    private class OnGridItemClickListener implements HorizontalScrolledGallery.OnItemClickListener {
        int position;

        public OnGridItemClickListener(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View view, int pos) {
            if (moreShowType == 0) {
                if (!isLogin())
                    return;
            }
            final PrefBean bean = mDatas.get(position).getBenefitList().get(pos);
            // Ignores items already claimed, expired or with a request in flight, and also ignores
            // the viewer's own posts.
            if (bean.getHasExists() == 1 || bean.getHasOutDate() == 1
                    || bean.isRobbing() || mOwnerId.equals(mDatas.get(position).getMemberID()))
                return;
            // The flag is set before the request so repeated taps are dropped until a callback
            // clears it.
            mDatas.get(position).getBenefitList().get(pos).setIsRobbing(true);
            // Type 1 is handled as a coupon and type 2 as a card, each with its own endpoint and
            // result dialog.
            switch (bean.getType()) {
                case 1://coupon
                    robCouponOperate(mDatas.get(position).getItemID(), bean, position, pos);
                    break;
                case 2://card
                    robCardOperate(mDatas.get(position).getItemID(), bean, position, pos);
                    break;
            }
        }
    }
}
