/*
 * Fetches the keyword list and turns each id and keyword pair into a TagBean.
 */
package com.mellabex.taok.protocols.money;

import com.mellabex.taok.bean.TagBean;
import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyWordsProtocol extends ProtocolAbs {

	private static final String TAG = KeyWordsProtocol.class.getSimpleName();
	
	private static final String URL = "/system/keywordList";
	
	public String getUrl() {
		return URL;
	}
	
	/**
	 * This request takes no parameters, and callers get null rather than an empty map.
	 */
	public Map<String, String> getParams() {
		return null;
	}
	
	/**
	 * A missing id or keyword in any element stops the loop, keeping the earlier tags; the result
	 * is never null.
	 */
	public List<TagBean> parse(String response) {
		
		List<TagBean> datas = new ArrayList<TagBean>();
		
		try {
			JSONObject jResp = new JSONObject(response);
			JSONArray jData = jResp.getJSONArray("data");
			
			for (int i = 0; i < jData.length(); i++) {
				JSONObject jObj = jData.getJSONObject(i);
				
				TagBean mItem = new TagBean();
				mItem.setId(jObj.getString("id"));
				mItem.setName(jObj.getString("keyword"));
				
				datas.add(mItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return datas;
	}
}
