/*
 * Maps an ad slot number to its carousel or special endpoint and parses the ad list response into
 * AdInfo objects.
 */
package com.mellabex.taok.protocols.money;

import com.mellabex.taok.bean.AdInfo;
import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告栏目协议解析类
 *
 */
public class AdInfoProtocol extends ProtocolAbs {

	private static final String MONEY_PLAY_URL = "/advertisement/profitCarousel";
	private static final String MONEY_SPECIAL_URL = "/advertisement/profitSpecial";
	private static final String SQUARE_PLAY_URL = "/advertisement/squareCarousel";

	/**
	 * 0, 1 and 2 select the profit carousel, profit special and square carousel paths; any other
	 * type returns null.
	 */
	public String getURL(int type) {
		String mUrl = null;

		switch (type) {
		case 0:
			mUrl = MONEY_PLAY_URL;
			break;

		case 1:
			mUrl = MONEY_SPECIAL_URL;
			break;

		case 2:
			mUrl = SQUARE_PLAY_URL;
			break;
		}

		return mUrl;
	}

	/**
	 * Item fields use the opt getters, so a missing title or url becomes an empty string and a
	 * missing link_type becomes 0. Only a missing data array or a non-object element throws; the
	 * list then keeps the items parsed before it, possibly none. The result is never null.
	 */
	public List<AdInfo> parse(String response) {

		List<AdInfo> mDatas = new ArrayList<AdInfo>();

		try {
			JSONObject jResponse = new JSONObject(response);
			JSONArray jArr = jResponse.getJSONArray("data");

			int len = jArr.length();
			for (int i = 0; i < len; i++) {
				JSONObject mJson = jArr.getJSONObject(i);
				AdInfo mAdInfo = new AdInfo();

				// 构建AdInfo
				mAdInfo.setTitle(mJson.optString("title"));
				mAdInfo.setImagUrl(mJson.optString("img_url"));
				mAdInfo.setLinkType(mJson.optInt("link_type"));
				mAdInfo.setRelateId(mJson.optString("relation_id"));
				mAdInfo.setJumpUrl(mJson.optString("jump_url"));

				mDatas.add(mAdInfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mDatas;
	}
}
