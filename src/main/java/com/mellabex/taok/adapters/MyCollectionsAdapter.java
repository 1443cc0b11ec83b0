/*
 * Shows the user's collected shops as swipeable rows and deletes a collection on the server when a
 * row's delete button is tapped. getView wraps each inflated row in a SwipeSlideView and links it
 * to its ShopBean. The delete click runs delCollection, which sends a cancel request through
 * ShopCollectOpProtocol and, on success, removes the bean and refreshes the list. When the list
 * becomes empty, the adapter sends message 1 to the Handler it was given.
 */
package com.mellabex.taok.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.my.MyCollectionsActivity;
import com.mellabex.taok.base.BaseListAdapter;
import com.mellabex.taok.bean.ShopBean;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.my.ShopCollectOpProtocol;
import com.mellabex.taok.utils.FrescoDisplayUtils;
import com.mellabex.taok.widgets.view.FrescoImageView;
import com.mellabex.taok.widgets.view.SwipeSlideView;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionsAdapter extends BaseListAdapter<ShopBean> {

    /**
     * The adapter's own list, read by getView and delCollection; updateListView replaces it and
     * passes it on to the base class.
     */
    private List<ShopBean> mDatas = new ArrayList<ShopBean>();
    private LayoutInflater mInflater;
    private Handler mHandler;
    private ShopCollectOpProtocol mShopCollectOpProtocol;

    public MyCollectionsAdapter(Context context, List<ShopBean> datas, Handler handler) {
        super(context, datas);
        mInflater = LayoutInflater.from(context);
        mHandler = handler;
        mShopCollectOpProtocol = new ShopCollectOpProtocol();
        // Called after super so that this class's own list field points at the given data.
        updateListView(datas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SwipeSlideView swipeSlideView = (SwipeSlideView) convertView;
        ViewHolder viewHolder = null;
        if (swipeSlideView == null) {
            View itemView = mInflater.inflate(R.layout.my_collection_item, null);
            swipeSlideView = new SwipeSlideView(mContext);
            swipeSlideView.setContentView(itemView);
            viewHolder = new ViewHolder(swipeSlideView);
            // The context doubles as the slide listener, so this adapter must be built with a
            // MyCollectionsActivity or the first row throws a ClassCastException.
            swipeSlideView.setOnSlideListener((MyCollectionsActivity) mContext);
            swipeSlideView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) swipeSlideView.getTag();
        }
        ShopBean item = mDatas.get(position);
        // The bean keeps a reference to the row currently showing it, and shrink is called on that
        // row at every bind so a recycled view is reset before showing a new item.
        item.setSwipeSlideView(swipeSlideView);
        item.getSwipeSlideView().shrink();
        FrescoDisplayUtils.displayImage(item.getImageURL(), viewHolder.icon, R.drawable.collection_default_img);
        viewHolder.title.setText(item.getShopName());
        viewHolder.msg.setText(item.getShopAddress());
        // The listener is set again on every bind so that a recycled row deletes the position it
        // now shows, not the one it was created for.
        viewHolder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delCollection(position);
            }
        });
        return swipeSlideView;
    }

    /**
     * Cache View
     */
    private static class ViewHolder {

        public FrescoImageView icon;
        public TextView title;
        public TextView msg;
        public TextView deleteHolder;

        public ViewHolder(View view) {
            icon = (FrescoImageView) view.findViewById(R.id.my_fav_icon);
            title = (TextView) view.findViewById(R.id.my_fav_title);
            msg = (TextView) view.findViewById(R.id.my_fav_address);
            deleteHolder = (TextView) view.findViewById(R.id.delete);
        }
    }

    /**
     * setData
     */
    public void updateListView(List<ShopBean> list) {
        mDatas = list;
        notifyDataSetChanged(mDatas);
    }

    private void delCollection(final int index) {
        // The bean is captured before the request, and removal later goes by object rather than by
        // index, so the right entry is removed even if the list changed while the request was
        // running.
        final ShopBean beanShopBean = mDatas.get(index);
        mShopCollectOpProtocol.requestData(mContext, mShopCollectOpProtocol.getCancleUrl(),
                mShopCollectOpProtocol.getCancleParams(beanShopBean.getCollectID()), new ProtocolAbs.OnRespnseListener() {
                    @Override
                    public void onResponse(boolean isSuccess, String data) {
                        if (isSuccess) {
                            mDatas.remove(beanShopBean);
                            updateListView(mDatas);
                            if (mDatas.size() == 0) {
                                mHandler.sendEmptyMessage(1);
                            }
                        } else {
                            showToastShort2s(mShopCollectOpProtocol.getResaultMsg(data));
                        }
                    }
                }, new ProtocolAbs.OnErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        // no response body on timeouts or missing connection
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            showToastShort2s(new String(error.networkResponse.data));
                        }
                    }
                });
    }
}
