/*
 * Fetches the group member list and parses each member into a UClient. Each UClient gets nickname,
 * avatar, rank, cash balance, a rob flag and LabelBean tags. getParams sends only what
 * paramLoginPart adds.
 */
package com.mellabex.taok.protocols.junto;

import android.text.TextUtils;

import com.mellabex.taok.bean.LabelBean;
import com.mellabex.taok.bean.UClient;
import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JuntoProtocol extends ProtocolAbs {
	private static final String TAG = "JuntoProtocol";
	
	private static final String URL = "/gang/list";
	
	public String getUrl() {
		return URL;
	}
	
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		paramLoginPart(params);
		return params;
	}
	
	/**
	 * One entry missing "tags", "rank" or any other read field throws a JSONException, and the
	 * whole parse then returns null. An empty "data" array gives an empty list.
	 */
	public List<UClient> parse(String responseStr) {
		try {
			JSONObject json = new JSONObject(responseStr);
			JSONArray data = json.getJSONArray("data");
			List<UClient> arrays  = new ArrayList<UClient>();
			if(data!=null) {
				JSONObject dObj;
				JSONArray tabs;
				UClient uc;
				LabelBean lb;
				JSONObject temp;
				for(int i=0; i<data.length(); i++) {
					dObj = data.getJSONObject(i);
					uc = new UClient();
					uc.setMemberId(dObj.getString("member_id"));
					uc.setNickName(dObj.getString("nickname"));
					uc.setAvatarUrl(dObj.getString("avatar"));
					uc.setRank(dObj.getString("rank"));
					String mCash = dObj.getString("cash_left");
					// Cash is read as text first, so an empty or blank value leaves the client's
					// cash unset instead of throwing. A value of "12.5" is then parsed by
					// getDouble to 12.5.
					if (!TextUtils.isEmpty(mCash.trim())) {
						uc.setCrash(dObj.getDouble("cash_left"));
					}
					if (!TextUtils.isEmpty(dObj.getString("allow_friend_rob"))) {
						// A non-numeric flag such as "yes" is logged and skipped, leaving
						// canRobbery unset, so one bad value does not discard the list.
						try {
							uc.setCanRobbery(Integer.parseInt(dObj.getString("allow_friend_rob")));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					tabs = dObj.getJSONArray("tags");
					List<LabelBean> lbs = new ArrayList<LabelBean>();
					for(int j=0; j<tabs.length(); j++) {
						temp = tabs.getJSONObject(j);
						lb = new LabelBean();
						lb.setID(temp.getString("tag_id"));
						lb.setName(temp.getString("tag_name"));
						lbs.add(lb);
					}
					uc.setTabs(lbs);
					arrays.add(uc);
				}
				return arrays;
			}
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
