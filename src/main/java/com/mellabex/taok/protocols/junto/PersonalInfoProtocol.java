/*
 * Requests one member's profile by id and parses the reply into a UClient with city, cash balance
 * and tags. Unlike most builders here, getParams adds nothing from the login state, only the
 * filtered member id.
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

public class PersonalInfoProtocol extends ProtocolAbs {

	private static final String URL = "/member/personalInfo";

	public String getUrl() {
		return URL;
	}

	public Map<String, String> getParams(String memberId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", getFilterParam(memberId));
		return params;
	}

	/**
	 * Fields are read from the top-level object, not from a "data" array. A missing string field
	 * or tag array throws, and the method returns null. An empty "tags" array gives an empty tag
	 * list, not null. A blank "cash_left" leaves cash unset.
	 */
	public UClient parse(String responseStr) {
		try {
			JSONObject json = new JSONObject(responseStr);
			UClient client = new UClient();
			client.setNickName(json.getString("nickname"));
			client.setAvatarUrl(json.getString("avatar"));
			client.setSignature(json.getString("sign"));
			client.setRank(json.getString("rank"));
			client.setCityId(json.getString("city_id"));
			client.setCity(json.getString("city_name"));
			String mCash = json.getString("cash_left");
			if (!TextUtils.isEmpty(mCash.trim())) {
				client.setCrash(json.getDouble("cash_left"));
			}
			List<LabelBean> mTags = new ArrayList<LabelBean>();

			JSONArray array = json.getJSONArray("tags");
			if (array != null && array.length() > 0) {
				JSONObject tmpObj;
				LabelBean mbean;
				for (int j = 0; j < array.length(); j++) {
					tmpObj = array.getJSONObject(j);
					mbean = new LabelBean();
					mbean.setID(tmpObj.getString("tag_id"));
					mbean.setName(tmpObj.getString("tag_name"));
					mTags.add(mbean);
				}
			}
			client.setTabs(mTags);
			return client;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
