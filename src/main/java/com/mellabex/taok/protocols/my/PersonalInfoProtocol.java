package com.mellabex.taok.protocols.my;

import android.content.Context;

import com.mellabex.taok.bean.CityBean;
import com.mellabex.taok.bean.UClient;
import com.mellabex.taok.utils.CharacterParser;
import com.mellabex.taok.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's own profile and its edits (avatar, nickname, signature, city), and the cities to
 * choose from. The profile has the keys of anyone's profile, so it is parsed as the junto one.
 */
public class PersonalInfoProtocol extends com.mellabex.taok.protocols.junto.PersonalInfoProtocol {

	public Map<String, String> getPersonalInfoParams() {
		Map<String, String> params = new HashMap<String, String>();
		paramLogin(params);
		return params;
	}

	/**
	 * The labels come back as an ArrayList. The balance is set as long as cash_left is not blank,
	 * which the member's own profile always has.
	 */
	public UClient getPersonalInfo(String result) {
		return parse(result);
	}

	/** imageName is the image_name the avatar upload answered with. */
	public Map<String, String> getUpdateAvatarParams(Context context, String imageName) {
		return getUpdateParams("avatar", imageName);
	}

	public Map<String, String> getUpdateNickNameParams(Context context, String nickName) {
		return getUpdateParams("nickname", nickName);
	}

	public Map<String, String> getUpdateSignParams(Context context, String sign) {
		return getUpdateParams("sign", sign);
	}

	public Map<String, String> getUpdateCityParams(Context context, String cityId) {
		return getUpdateParams("city_id", cityId);
	}

	/**
	 * The cities sorted by the initial of their pinyin, which becomes their sort letters ("#" for
	 * a name without a Latin initial). Null when the reply is malformed.
	 */
	public List<CityBean> getCityList(String result) {
		try {
			JSONArray data = new JSONObject(result).getJSONArray("data");
			List<CityBean> cities = new ArrayList<CityBean>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				CityBean city = new CityBean();
				city.setID(item.getString("city_id"));
				city.setName(item.getString("city_name"));
				String letter = CharacterParser.getInstance().getSelling(city.getName()) + "#";
				letter = letter.substring(0, 1).toUpperCase();
				city.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
				cities.add(city);
			}
			Collections.sort(cities, new PinyinComparator());
			return cities;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private Map<String, String> getUpdateParams(String key, String value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(key, getFilterParam(value));
		paramLogin(params);
		return params;
	}
}
