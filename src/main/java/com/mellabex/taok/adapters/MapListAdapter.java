/*
 * Lists shops as numbered rows with name and address. getView reuses recycled rows through a
 * holder kept in the view's tag and fills the three text views from the shop record at that
 * position.
 */
package com.mellabex.taok.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseListAdapter;
import com.mellabex.taok.bean.ShopBean;

import java.util.List;

public class MapListAdapter extends BaseListAdapter<ShopBean>{

    public MapListAdapter(Context context, List<ShopBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MapShopHolder mHolder = null;
        if (convertView == null){
            convertView = mLayoutInflater.inflate(R.layout.adapter_map_shop, null);
            mHolder = new MapShopHolder(convertView);
            convertView.setTag(mHolder);
        }else{
            mHolder = (MapShopHolder) convertView.getTag();
        }
        
        // The shown number counts from 1: position 0 shows "1" and position 4 shows "5".
        mHolder.setIndex(position+1);
        mHolder.setShopName(mDatas.get(position).getShopName());
        mHolder.setAddress(mDatas.get(position).getShopAddress());
        
        return convertView;
    }

    class MapShopHolder{
        
        TextView         mIndex,mName,mAddr;
        
        public MapShopHolder(View v){
            
            mIndex = (TextView) v.findViewById(R.id.adapter_map_shop_index);
            mName  = (TextView) v.findViewById(R.id.adapter_map_shop_name);
            mAddr  = (TextView) v.findViewById(R.id.adapter_map_shop_addr);
        }
        
        public void setIndex(int index){
            // Concatenating with an empty string turns the int into its decimal text instead of
            // calling the setText overload that takes a resource id.
            mIndex.setText(""+index);
        }
        
        public void setShopName(String name){
            // Name and address are set as given, so whatever the record holds, including null,
            // replaces the previous row's text.
            mName.setText(name);
        }
        
        public void setAddress(String addr){
            mAddr.setText(addr);
        }
    }
    
}
