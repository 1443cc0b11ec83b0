/*
 * Binds a list of ad records to image tiles for a horizontally scrolling gallery, one item per
 * record. getView reuses a recycled row through its ViewHolder, loads the record's image URL
 * through the Fresco helper, and either fills the row's title or hides the title view, depending
 * on the flag given to the constructor. The record list is held by reference rather than copied,
 * so a change to it shows only after the owner calls notifyDataSetChanged.
 */
package com.mellabex.taok.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.bean.AdInfo;
import com.mellabex.taok.utils.FrescoDisplayUtils;
import com.mellabex.taok.widgets.view.FrescoImageView;

import java.util.List;

public class HorizontalGalleryAdapter extends BaseAdapter
{
    private Context          mConext;
    private LayoutInflater   mInflater;
    private List<AdInfo>     mDatas;
    /**
     * Fixed at construction and applied the same way to every row: each row either has its title
     * text set or has its title view hidden.
     */
    private boolean          isTitleNeedShown;
    private int              mWidth;
    
    public HorizontalGalleryAdapter(Context context, List<AdInfo> datas, boolean isTitleShown, int width)
    {
        this.mConext = context;
        this.isTitleNeedShown = isTitleShown;
        this.mDatas = datas;
        this.mWidth = width;
        this.mInflater = (LayoutInflater) this.mConext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        // A null list is treated as empty, so the gallery shows nothing instead of failing when
        // the data has not arrived yet.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids are stable only as long as the list order does
        // not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder mViewHolder = null;
        // A new row is inflated and gets a holder only when there is no recycled view to reuse; a
        // recycled view brings its holder back through the tag.
        if (convertView == null)
        {
            convertView = this.mInflater.inflate(R.layout.item_horizontal_gallery, null);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else
        {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        
        mViewHolder.displayImage(mDatas.get(position).getImagUrl());
        if (this.isTitleNeedShown){
            mViewHolder.setTitle(mDatas.get(position).getTitle());
        }else{
            mViewHolder.setTitleShown(false);
        }
        
        return convertView;
    }
    
    private class ViewHolder
    {
        FrescoImageView           mImagView;
        TextView         mTextView;

        public ViewHolder(View v)
        {
            mImagView = (FrescoImageView) v.findViewById(R.id.item_horizontal_gallery_image);
            mTextView = (TextView) v.findViewById(R.id.item_horizontal_gallery_text);
            // The ratio is set once per inflated row, so recycled rows keep it without setting it
            // again.
            mImagView.setAspectRatio(1.2667f);
        }

        public void displayImage(String url)
        {
            FrescoDisplayUtils.displayImage(url,mImagView);
        }
        
        public void setTitle(String text)
        {
            // A null or empty title clears whatever text the recycled row already holds.
            this.mTextView.setText(TextUtils.isEmpty(text) ? "" : text);
        }
        
        public void setTitleShown(boolean shown){
            if (shown)
                this.mTextView.setVisibility(View.VISIBLE);
            else
                this.mTextView.setVisibility(View.GONE);
        }
    }
}
