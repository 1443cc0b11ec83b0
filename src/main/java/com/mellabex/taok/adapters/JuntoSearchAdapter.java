/*
 * Shows search results for member records: each row has a nickname, rank, signature and rounded
 * avatar. getView reuses recycled rows through the JSHolder stored in the view's tag and binds the
 * four fields from the record at that position. The record list comes from the base adapter, so
 * changes to it show only after notifyDataSetChanged.
 */
package com.mellabex.taok.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseListAdapter;
import com.mellabex.taok.bean.UClient;
import com.mellabex.taok.utils.FrescoDisplayUtils;
import com.mellabex.taok.widgets.view.FrescoImageView;

import java.util.List;

public class JuntoSearchAdapter extends BaseListAdapter<UClient>{

    public JuntoSearchAdapter(Context context, List<UClient> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSHolder mHolder = null;
        // A row is inflated and gets a holder only when no recycled view is handed in; otherwise
        // the holder comes back from the tag.
        if (convertView == null){
            convertView = mLayoutInflater.inflate(R.layout.adapter_junto_search, null);
            mHolder = new JSHolder(convertView);
            convertView.setTag(mHolder);
        }else{
            mHolder = (JSHolder) convertView.getTag();
        }
        
        // The text setters clear the field for null or empty values, so a recycled row does not
        // keep the earlier item's text in that field.
        mHolder.setNick(mDatas.get(position).getNickName());
        mHolder.setTag(mDatas.get(position).getRank());
        mHolder.setSig(mDatas.get(position).getSignature());
        // The avatar is loaded on every bind, without checking whether the list is busy.
        mHolder.setAvatar(mDatas.get(position).getAvatarUrl());
        
        return convertView;
    }
    
    class JSHolder{
        
        TextView         mNick,mTag,mSig;
        FrescoImageView  mAvatar;
        
        public JSHolder(View v){
            mNick = (TextView) v.findViewById(R.id.adapter_junto_search_nickName);
            mTag  = (TextView) v.findViewById(R.id.adapter_junto_search_tag);
            mSig  = (TextView) v.findViewById(R.id.adapter_junto_search_signature);
            mAvatar = (FrescoImageView) v.findViewById(R.id.adapter_junto_search_avatar);
            // Corner radius 10 is applied once, when the holder is built, and stays with the
            // recycled row.
            FrescoDisplayUtils.setRoundRadius(mAvatar, 10f);
        }
        
        public void setNick(String str){
            if (!TextUtils.isEmpty(str))
                this.mNick.setText(str);
            else
                this.mNick.setText("");
        }
        
        public void setTag(String str){
            if (!TextUtils.isEmpty(str))
                this.mTag.setText(str);
            else
                this.mTag.setText("");
        }

        public void setSig(String str){
            if (!TextUtils.isEmpty(str))
                this.mSig.setText(str);
            else
                this.mSig.setText("");
        }
        
        public void setAvatar(String url){
            FrescoDisplayUtils.displayImage(url, mAvatar);
        }
    }
}
