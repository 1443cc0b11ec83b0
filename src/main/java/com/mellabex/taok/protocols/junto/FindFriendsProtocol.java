/*
 * Builds the request for a friend search by keyword and turns its JSON reply into UClient objects.
 * getParams puts the filtered keyword beside whatever paramLoginPart adds. parse reads the reply's
 * "data" array and copies five string fields from each entry.
 */
package com.mellabex.taok.protocols.junto;

import com.mellabex.taok.bean.UClient;
import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendsProtocol extends ProtocolAbs {
	private static final String Url = "/gang/findFriend";
	private static final String KEY_WORD = "keyword";

	public String getUrl() {
		return Url;
	}
	
	public Map<String, String> getParams(String keywords) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_WORD, getFilterParam(keywords));
		paramLoginPart(params);
		return params;
	}
	
	/**
	 * Returns one UClient per element of "data", in array order. Any JSONException, such as a
	 * missing "data" key or an entry without "sign", discards the whole list and returns null
	 * instead of a partial one.
	 */
	public List<UClient> parse(String responseStr) {
		try {
			JSONObject root = new JSONObject(responseStr);
			if(root!=null) {
				JSONArray array = root.getJSONArray("data");
				if(array==null) {
					return null;
				}
				List<UClient> arrays = new ArrayList<UClient>();
				UClient client;
				JSONObject temp;
				for(int i=0; i<array.length(); i++) {
					temp = array.getJSONObject(i);
					client = new UClient();
					client.setMemberId(temp.getString("member_id")); 
					client.setAvatarUrl(temp.getString("avatar"));
					client.setRank(temp.getString("rank"));
					client.setNickName(temp.getString("nickname"));
					client.setSignature(temp.getString("sign"));
					arrays.add(client); 
				}
				return arrays;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

}
