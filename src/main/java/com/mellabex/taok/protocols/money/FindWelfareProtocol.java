/*
 * Requests more benefits for one business and parses the reply into WelfareBean items.
 */
package com.mellabex.taok.protocols.money;

import com.mellabex.taok.bean.WelfareBean;
import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 查看更多福利
public class FindWelfareProtocol extends ProtocolAbs {

	private static final String TAG = FindWelfareProtocol.class.getSimpleName();
	
	private static final String URL = "/profit/moreBenefit";

	private static final String P_BUSINESS_ID = "business_id";
	
	public String getUrl() {
		return URL;
	}
	
	public Map<String, String> getParams(String businessId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(P_BUSINESS_ID, getFilterParam(businessId));
		return params;
	}
	
	/**
	 * Every field uses getString or getInt, so one item lacking id, business_name, title, adv_url
	 * or type ends parsing. The list keeps only the items before that one. An unparseable response
	 * gives an empty list, never null. adv_url is stored as the image URL.
	 */
	public List<WelfareBean> parse(String response) {
		List<WelfareBean> datas = new ArrayList<WelfareBean>();
		
		try {
			JSONObject jResponse = new JSONObject(response);
			JSONArray jArr = jResponse.getJSONArray("data");
			
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject jData = jArr.getJSONObject(i);
				
				WelfareBean mItem = new WelfareBean();
				mItem.setId(jData.getString("id"));
				mItem.setBusinessName(jData.getString("business_name"));
				mItem.setTitle(jData.getString("title"));
				mItem.setImageUrl(jData.getString("adv_url"));
				mItem.setType(jData.getInt("type"));
				
				datas.add(mItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return datas;
	}
}
