package com.mellabex.taok.protocols.my;

import android.content.Context;

import com.mellabex.taok.bean.LabelBean;
import com.mellabex.taok.bean.LabelsBean;
import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The labels a member can show: the general list by group, adding a label of one's own, and
 * saving the member's choice.
 */
public class MyLabelProtocol extends ProtocolAbs {

	/**
	 * The groups that parsed before a malformed one; empty when "data" is missing.
	 */
	public List<LabelsBean> getGeneralLabelList(String result) {
		List<LabelsBean> groups = new ArrayList<LabelsBean>();
		try {
			JSONArray data = new JSONObject(result).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject group = data.getJSONObject(i);
				JSONArray tags = group.getJSONArray("tags");
				ArrayList<LabelBean> labels = new ArrayList<LabelBean>();
				for (int j = 0; j < tags.length(); j++) {
					LabelBean label = new LabelBean();
					label.setID(tags.getJSONObject(j).getString("tag_id"));
					label.setName(tags.getJSONObject(j).getString("tag_name"));
					labels.add(label);
				}
				LabelsBean bean = new LabelsBean();
				bean.setTypeName(group.getString("type_name"));
				bean.setLabelList(labels);
				groups.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return groups;
	}

	public Map<String, String> getAddParams(Context context, String name) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tag_name", getFilterParam(name));
		paramLogin(params);
		return params;
	}

	/**
	 * The id of the added label; null when the reply has none.
	 */
	public String getAddId(String result) {
		try {
			return new JSONObject(result).getString("tag_id");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** ids is the chosen label ids joined by commas, e.g. "3,5,8". */
	public Map<String, String> getModifyParams(Context context, String ids) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tags", getFilterParam(ids));
		paramLogin(params);
		return params;
	}
}
