package com.mellabex.taok.protocols.my;

import com.mellabex.taok.bean.ShopBean;
import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's collected shops, one page of 10 at a time.
 */
public class ShopCollectListProtocol extends ProtocolAbs {

	private static final String URL = "/my/collectList";

	/** total_number of the last parsed page. */
	public static int mTotalNum;

	public String getUrl() {
		return URL;
	}

	public Map<String, String> getParams(int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PAGE_INDEX, String.valueOf(page));
		params.put(PAGE_COUNT, String.valueOf(PAGE_SIZE));
		paramLoginPart(params);
		return params;
	}

	/**
	 * Every key is required; a malformed reply returns null and leaves mTotalNum as it was.
	 */
	public List<ShopBean> parse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			JSONArray data = json.getJSONArray("data");
			List<ShopBean> shops = new ArrayList<ShopBean>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				ShopBean shop = new ShopBean();
				shop.setCollectID(item.getString("collect_id"));
				shop.setImageURL(item.getString("img_url"));
				shop.setShopName(item.getString("business_name"));
				shop.setShopAddress(item.getString("address"));
				shops.add(shop);
			}
			mTotalNum = json.getInt("total_number");
			return shops;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
