/*
 * Requests a page of profit activities and parses them into MoneyItem objects. getParams sends a
 * fixed city id and page size along with the keyword and page number. parse then chooses between
 * finished and ongoing fields for each item.
 */
package com.mellabex.taok.protocols.money;

import com.mellabex.taok.bean.MoneyItem;
import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyProtocol extends ProtocolAbs {

	private static final String TAG = MoneyProtocol.class.getSimpleName();
	
	private static final String URL = "/profit/list";
	
	private static final String P_CITY_ID = "city_id";
	private static final String P_KEYWORD = "keyword";
	private static final String P_PAGE_INDEX = "page";
	private static final String P_PAGE_SIZE = "count";
	
	public String getUrl() {
		return URL;
	}

	/**
	 * Page size is fixed at 10 and city_id at 0, so page_Index 2 sends page "2" and count "10".
	 */
	public Map<String, String> getParams(String keyword, int page_Index) {
		Map<String, String> params = new HashMap<String, String>();
		
		params.put(P_CITY_ID, "0");
		params.put(P_KEYWORD, getFilterParam(keyword));
		params.put(P_PAGE_SIZE, "10");
		params.put(P_PAGE_INDEX, getFilterParam(String.valueOf(page_Index)));
		
		return params;
	}
	
	/**
	 * A missing required field in any item ends parsing and keeps the earlier items; the result is
	 * never null.
	 */
	public List<MoneyItem> parse(String response) {
		List<MoneyItem> datas = new ArrayList<MoneyItem>();
		
		try {
			JSONObject jResponse = new JSONObject(response);
			JSONArray jArr = jResponse.getJSONArray("data");
			
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject jData = jArr.getJSONObject(i);
				
				MoneyItem mItem = new MoneyItem();
				mItem.setId(jData.getString("act_id"));
				mItem.setTitle(jData.getString("title"));
				mItem.setType(jData.getInt("type"));
				mItem.setImageUrl(jData.getString("img_url"));
				mItem.setBusinessName(jData.getString("business_name"));
				
				// If finish_info is present, the item keeps it and blanks total and share info.
				// Otherwise total_info and share_info are required and the finish info is blank.
				// Either way, left_time is then read as a long.
				if (jData.has("finish_info")) {
					mItem.setTotalInfo("");
					mItem.setShareInfo("");
					mItem.setFinishInfo(jData.getString("finish_info"));
				} else {
					mItem.setTotalInfo(jData.getString("total_info"));
					mItem.setShareInfo(jData.getString("share_info"));
					mItem.setFinishInfo("");
				}
				mItem.setLeftTime(jData.getLong("left_time"));
				
				datas.add(mItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return datas;
	}
}
