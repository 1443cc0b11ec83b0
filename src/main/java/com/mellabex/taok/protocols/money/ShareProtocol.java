package com.mellabex.taok.protocols.money;

import com.mellabex.taok.bean.AdInfo;
import com.mellabex.taok.bean.ShareDetail;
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
 * An offer's detail page and the report that the member shared it. The offer type picks the
 * path: 1 cash, 2 coupon, 3 member card.
 */
public class ShareProtocol extends ProtocolAbs {

	private static final String[] DETAIL_URLS = {"/profit/cashInfo", "/profit/couponInfo", "/profit/cardInfo"};
	private static final String[] HANDLE_URLS = {"/profit/cashShare", "/profit/couponShare", "/profit/cardShare"};

	public String getDetailUrl(int type) {
		return DETAIL_URLS[type - 1];
	}

	/**
	 * Only act_id is sent: the page is the same for everyone. Whether the member already earned
	 * from it is asked separately.
	 */
	public Map<String, String> getDetailParams(String actId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act_id", getFilterParam(actId));
		return params;
	}

	/**
	 * Every key is required, so a reply missing one returns null. Coupons and cards (type 2, 3)
	 * also carry their validity and rules.
	 */
	public ShareDetail parseDetail(String result, int type) {
		try {
			JSONObject json = new JSONObject(result);
			ShareDetail detail = new ShareDetail();
			ShopBean shop = new ShopBean();
			shop.setShopID(json.getString("business_id"));
			shop.setShopName(json.getString("business_name"));
			shop.setShopAddress(json.getString("address"));
			shop.setShopTel(json.getString("tel"));
			shop.setImageURL(json.getString("img_url"));
			detail.setShop(shop);
			detail.setCommunity(json.getString("community"));
			detail.setIntroduction(json.getString("introduction"));
			detail.setTargetURL(json.getString("target_url"));
			detail.setShareButtonCount(json.getString("share_button"));
			detail.setShareContent(json.getString("share_content"));
			detail.setShareUrl(json.getString("share_url"));
			detail.setEnabled(json.getInt("enabled"));
			detail.setStolen(json.getInt("stolen"));
			if (type != 1) {
				detail.setValid(json.getString("valid"));
				detail.setRule(json.getString("rule"));
			}
			JSONArray images = json.getJSONArray("images");
			List<AdInfo> adInfoList = new ArrayList<AdInfo>();
			for (int i = 0; i < images.length(); i++) {
				AdInfo info = new AdInfo();
				info.setImagUrl(images.getJSONObject(i).getString("img_url"));
				adInfoList.add(info);
			}
			detail.setAdInfoList(adInfoList);
			return detail;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getHandleUrl(int type) {
		return HANDLE_URLS[type - 1];
	}

	/**
	 * platform is where the offer was shared: 1 Sina Weibo, 2 WeChat moments, 3 QZone, -1
	 * unknown. It goes as "share_platform", since "platform" is the client version.
	 */
	public Map<String, String> getHandleParams(String actId, int platform) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("act_id", getFilterParam(actId));
		params.put("share_platform", String.valueOf(platform));
		paramLogin(params);
		return params;
	}
}
