/*
 * Pairs a path with a parameter builder for five friend actions: apply, add, ignore, delete and
 * the is-friend check. Most builders put the filtered friend id, plus a remark when applying, and
 * then hand the map to paramLogin. The is-friend check instead copies the member id and token from
 * inherited state, so that state must be set before it is called. getApplyPermission reads a
 * single flag from a reply.
 */
package com.mellabex.taok.protocols.junto;

import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsProtocol extends ProtocolAbs {

	private static final String TAG = "FriendsProtocol";

	private static final String TEST_FRIEND_URL = "/friend/isFriend";
	private static final String APPLY_URL = "/friend/addApply";
	private static final String ADD_URL = "/friend/addFriend";
	private static final String IGNORE_URL = "/friend/ignoreApply";
	private static final String DEL_URL = "/friend/delFriend";

	private static final String P_FRIENDID = "friend_id";
	private static final String P_REMARK = "remark";

	public String getApplyUrl() {
		return APPLY_URL;
	}

	public Map<String, String> getApplyParams(String friendId, String remark) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(P_FRIENDID, getFilterParam(friendId));
		params.put(P_REMARK, getFilterParam(remark));
		paramLogin(params);
		return params;
	}

	/**
	 * Returns the integer under "check_add_friend", or 1 when the key is absent or the text is not
	 * a JSON object. A numeric string such as "0" is coerced by getInt to 0. A non-numeric value
	 * throws and also yields 1.
	 */
	public int getApplyPermission(String responseStr) {
		JSONObject root;
		try {
			root = new JSONObject(responseStr);
			if (root != null && root.has("check_add_friend")) {
				return root.getInt("check_add_friend");
			} else {
				return 1;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return 1;
		}
	}

	public String getAddUrl() {
		return ADD_URL;
	}

	public Map<String, String> getAddParams(String friendId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(P_FRIENDID, getFilterParam(friendId));
		paramLogin(params);
		return params;
	}

	public String getIgnoreUrl() {
		return IGNORE_URL;
	}

	public Map<String, String> getIgnoreParams(String friendId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(P_FRIENDID, getFilterParam(friendId));
		paramLogin(params);
		return params;
	}

	public String getDelUrl() {
		return DEL_URL;
	}

	public Map<String, String> getDelParams(String friendId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(P_FRIENDID, getFilterParam(friendId));
		paramLogin(params);
		return params;
	}

	public String getTestFriendUrl() {
		return TEST_FRIEND_URL;
	}

	public Map<String, String> getTestFriendParams(String friendId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(P_FRIENDID, getFilterParam(friendId));
		params.put("member_id", app.mMemberId);
		params.put("token", token);
		return params;
	}

}
