package com.mellabex.taok.protocols.my;

import android.content.Context;

import com.mellabex.taok.bean.MyMessageBean;
import com.mellabex.taok.bean.RtnListBean;
import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's message centre: the list, one message, marking it read, and ignoring a request
 * for a reward.
 */
public class MyMessageProtocol extends ProtocolAbs {

	public Map<String, String> getMsgListParams(Context context, String page, String count) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PAGE_INDEX, getFilterParam(page));
		params.put(PAGE_COUNT, getFilterParam(count));
		paramLogin(params);
		return params;
	}

	/**
	 * Never null. The total is kept if a message is malformed; the list is set only when every
	 * message parsed.
	 */
	public RtnListBean<MyMessageBean> getMsgList(String result) {
		RtnListBean<MyMessageBean> rtn = new RtnListBean<MyMessageBean>();
		try {
			JSONObject json = new JSONObject(result);
			rtn.setTotalNum(json.getInt("total_number"));
			JSONArray data = json.getJSONArray("data");
			ArrayList<MyMessageBean> list = new ArrayList<MyMessageBean>();
			for (int i = 0; i < data.length(); i++) {
				list.add(parseMessage(data.getJSONObject(i)));
			}
			rtn.setList(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rtn;
	}

	public Map<String, String> getMsgDetailParams(Context context, String msgId) {
		return getMsgParams(msgId);
	}

	/**
	 * The message's keys are at the top level of the reply. Never null: a malformed reply gives
	 * an empty message.
	 */
	public MyMessageBean getMsgDetail(String result) {
		try {
			return parseMessage(new JSONObject(result));
		} catch (JSONException e) {
			e.printStackTrace();
			return new MyMessageBean();
		}
	}

	public Map<String, String> getSetMsgReadParams(Context context, String msgId) {
		return getMsgParams(msgId);
	}

	public Map<String, String> getIgnoreCableParams(Context context, String msgId) {
		return getMsgParams(msgId);
	}

	private Map<String, String> getMsgParams(String msgId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("message_id", getFilterParam(msgId));
		paramLogin(params);
		return params;
	}

	/**
	 * message_id, type, title, content and add_time are required. The rest may be left out: a
	 * system message has no friend or buttons, and status and read then count as 0.
	 */
	private MyMessageBean parseMessage(JSONObject item) throws JSONException {
		MyMessageBean msg = new MyMessageBean();
		msg.setMsgID(item.getString("message_id"));
		msg.setType(item.getInt("type"));
		msg.setTitle(item.getString("title"));
		msg.setContent(item.getString("content"));
		msg.setDate(item.getString("add_time"));
		msg.setStatus(item.optInt("status"));
		msg.setReadFlag(item.optInt("read"));
		msg.setRemark(item.optString("remark"));
		msg.setImgUrl(item.optString("img_url"));
		msg.setFriendID(item.optString("friend_id"));
		msg.setYesBtnDes(item.optString("yes_btn"));
		msg.setNoBtnDes(item.optString("no_btn"));
		msg.setDescription(item.optString("description"));
		return msg;
	}
}
