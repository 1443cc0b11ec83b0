/*
 * Requests one user's posts on the square and parses them into PersonalInfoItem objects, each
 * holding its attached coupons or cards as PrefBean entries. getParams fixes the page size at 10
 * and adds identity fields only for a logged-in app. parse walks the data array and then each
 * post's benefit_info array.
 */
package com.mellabex.taok.protocols.square;

import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.bean.PersonalInfoItem;
import com.mellabex.taok.bean.PrefBean;
import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSquareListProtocol extends ProtocolAbs {
	
	private static final String URL = "/square/personalList";

	public String getUrl() {
		return URL;
	}
	
	/**
	 * 
	 * @param id: id of the user whose list is requested
	 * @param pageIndex NOT Pagesize
	 * @return
	 */
	public Map<String, String> getParams(String id, int pageIndex) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("other_id", getFilterParam(id));
		params.put("count", "10");
		// pageIndex becomes a string by concatenation (3 becomes "3") before filtering.
		params.put("page", getFilterParam(pageIndex + ""));
		
		// Logged-out users can still request the list; member_id and token are simply left out.
		if (BaseApplication.getInstance().hasLogined) {
			params.put("member_id", app.mMemberId);
			params.put("token", token);
		}
		return params;
	}
	
	/**
	 * Returns null both for an empty data array and for any JSONException. A non-null result
	 * therefore always holds at least one item.
	 */
	public List<PersonalInfoItem> parse(String obj) {
		
		try {
			JSONObject jb = new JSONObject(obj);
			JSONArray arr = jb.getJSONArray("data");
			
			if(arr != null && arr.length() > 0){
				List<PersonalInfoItem> mPItems = new ArrayList<PersonalInfoItem>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject dat = arr.getJSONObject(i);
					
					PersonalInfoItem mItem = new PersonalInfoItem();
					mItem.setActId(dat.getString("act_id"));
					mItem.setType(dat.getInt("type"));
					mItem.setContent(dat.getString("content"));
					mItem.setAddTime(dat.getString("add_time"));
					mItem.setLiked(dat.getInt("liked"));
					
					JSONArray pArr = dat.getJSONArray("benefit_info");
					List<PrefBean> prefs = new ArrayList<PrefBean>();	
					// Each parsed item gets a non-null prefs list, which is empty when
					// benefit_info is empty.
					if(pArr != null && pArr.length() > 0){
						for (int j = 0; j < pArr.length(); j++) {
							JSONObject pre = pArr.getJSONObject(j);
							PrefBean prefB = new PrefBean();
							prefB.setType(mItem.getType());
							// The id comes from coupon_id when present, otherwise from card_id; an
							// entry with neither gets no id.
							if(pre.has("coupon_id"))
								prefB.setId(pre.getString("coupon_id"));
							else if(pre.has("card_id"))
								prefB.setId(pre.getString("card_id"));
							prefB.setTitle(pre.getString("title"));
							prefB.setShop(pre.getString("business_name"));
							// Only one of value and discount is set, with code_money taking
							// precedence over discount.
							if(pre.has("code_money"))
								prefB.setValue(pre.getInt("code_money"));
							else if(pre.has("discount"))
								prefB.setDiscount(pre.getString("discount"));
							prefB.setHasOutDate(pre.getInt("expired"));
							prefB.setHasUsed(pre.getInt("used"));
							// The stolen flag is stored as hasExists.
							prefB.setHasExists(pre.getInt("stolen"));
							prefs.add(prefB);
						}
					}
					mItem.setPrefs(prefs);
					mPItems.add(mItem);
				}
				return mPItems;
			}
			return null;
		}  catch (JSONException e) {e.printStackTrace();}
		
		return null;
	};

}
