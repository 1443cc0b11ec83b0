/*
 * Builds request maps for the square feed and its actions: liking, unliking, reporting or deleting
 * a post, grabbing a coupon or card, and listing favorites. It also parses the feed reply into
 * PersonMessageBean objects with PrefBean benefits attached. Builders read positional varargs and
 * add member_id and token from inherited state, and the action builders also add platform. The
 * feed and favorites requests fix count at 10 records.
 */
package com.mellabex.taok.protocols.square;

import android.content.Context;
import android.text.TextUtils;

import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.bean.PersonMessageBean;
import com.mellabex.taok.bean.PrefBean;
import com.mellabex.taok.bean.RtnListBean;
import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareProtocol extends ProtocolAbs{
	
	private static final String TAG = SquareProtocol.class.getSimpleName();
	
	/**
	 * ACT_ID is the shared key under which every action map sends the post id.
	 */
	public static final String SQUARE_LIST_URL = "/square/list";
	public static final String SQUARE_GET_COUPON_URL = "/square/getCoupon";
	public static final String SQUARE_GET_CARD_URL = "/square/getCard";
	public static final String ACT_ID = "act_id";
	public static final String SQUARE_ACCUSE_URL = "/accusation/addActionAccusation";
	public static final String SQUARE_ADD_FAV_URL = "/favorite/addActionLike";
	public static final String SQUARE_CANCEL_FAV_URL = "/favorite/cancelActionLike";
	public static final String SQUARE_DEL_ACTION_URL = "/square/delAction";
	public static final String SQUARE_FAV_LIST_URL = "/my/favoriteList";
	
	// coupon list related.
	public Map<String,String> getSquareListParams(Context ctx, String... values){
		// values[0] is the city id and values[1] the page; both are required.
		Map<String,String> params = new HashMap<String, String>();
		params.put("city_id", values[ 0 ]);
		params.put("page", values[ 1 ]);
		
		// The feed loads without a login; only logged-in requests carry member_id and token.
		if (BaseApplication.getInstance().hasLogined) {
			params.put("member_id", app.mMemberId);
			params.put("token", token);
		}

		params.put("count", "10"); // That means, each time return 10 records.

		return params;
	}
	
	/**
	 * The result's totalNum comes from total_number, and its list holds one PersonMessageBean per
	 * data entry. An empty response yields an empty bean. A JSONException partway keeps totalNum
	 * but drops the whole list, because setList runs only after the loop.
	 */
	public RtnListBean<PersonMessageBean> getSquareList( String response ){

		RtnListBean<PersonMessageBean> rtnBean = new RtnListBean<PersonMessageBean>();
		
		if (!TextUtils.isEmpty(response)){
			try {
				JSONObject object = new JSONObject(response);
				if (object != null){
					rtnBean.setTotalNum(object.getInt("total_number"));
					JSONArray resultObject = object.getJSONArray("data");
					
					if (resultObject != null && resultObject.length() > 0){
						ArrayList<PersonMessageBean> mSquareList = new ArrayList<PersonMessageBean>();
						for (int i = 0; i < resultObject.length(); i++){
							JSONObject item = (JSONObject) resultObject.get(i);
							
							if (item != null){
								PersonMessageBean bean = new PersonMessageBean();
								bean.setItemID(item.getString("act_id"));
								bean.setMemberID(item.getString("member_id"));
								bean.setAvatar(item.getString("avatar"));
								bean.setNickname(item.getString("nickname"));
								bean.setRank(item.getString("rank"));
								bean.setContent(item.getString("content"));
								bean.setType(item.getInt("type"));
								bean.setPublishDate(item.getString("add_time"));
								if(item.has("liked"))
									bean.setLikeType(item.getInt("liked"));
								else
									// By default, set likeType to 1.
									bean.setLikeType(1);
								
								JSONArray resultObject1 = item.getJSONArray("benefit_info");
								// Posts with an empty benefit_info array get no setBenefitList
								// call.
								if (resultObject1 != null && resultObject1.length() > 0){
									ArrayList<PrefBean> benefitList = new ArrayList<PrefBean>();
									for (int j = 0; j < resultObject1.length(); j++){
										JSONObject item1 = (JSONObject) resultObject1.get(j);
										PrefBean benefitBean = new PrefBean();
										
										// Each benefit takes its post's type, which also picks the
										// id key: 1 reads coupon_id, 2 reads card_id, and any
										// other type leaves the id unset.
										benefitBean.setType(bean.getType());
										
										if (bean.getType() == 1){
											benefitBean.setId(item1.getString("coupon_id"));
										}else if (bean.getType() == 2){
											benefitBean.setId(item1.getString("card_id"));
										}
										
										// Both code_money and discount are copied when present, so
										// one benefit can end up with both set.
										if(item1.has("code_money"))
										benefitBean.setValue(item1.getInt("code_money"));
										if(item1.has("discount"))
										benefitBean.setDiscount(item1.getString("discount"));
										benefitBean.setShop(item1.getString("business_name"));
										benefitBean.setTitle(item1.getString("title"));
										
										benefitBean.setHasOutDate(item1.getInt("expired"));
										// The stolen flag is stored as hasExists.
										benefitBean.setHasExists(item1.getInt("stolen"));
										benefitBean.setHasUsed(item1.getInt("used"));
										benefitList.add(benefitBean);
										
									}
									bean.setBenefitList(benefitList);
								}
								
								mSquareList.add(bean);
							}				
						}
						
						rtnBean.setList( mSquareList );
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
		return rtnBean;
	}
	
	// add fav related.
	public Map<String,String> getAddSquareFavParams(Context ctx, String... values){
		Map<String,String> params = new HashMap<String, String>();
		// values[0] is the post id; platform comes from app.platformVersion.
		params.put(ACT_ID, values[ 0 ]);
		params.put("platform", app.platformVersion);
		params.put("member_id", app.mMemberId);
		params.put("token", token);
		
		return params;
	}
	
	// cancel fav related.
	public Map<String,String> getCancelSquareFavParams(Context ctx, String... values){
		// Builds exactly the same map as getAddSquareFavParams.
		Map<String,String> params = new HashMap<String, String>();
		params.put(ACT_ID, values[ 0 ]);
		params.put("platform", app.platformVersion);
		params.put("member_id", app.mMemberId);
		params.put("token", token);
		
		return params;
	}
	
	// accuse related.
	public Map<String,String> getAddSquareAccuseParams(Context ctx, String... values){
		Map<String,String> params = new HashMap<String, String>();
		// values[1] is sent as type, alongside the post id in values[0].
		params.put(ACT_ID, values[ 0 ]);
		params.put("type", values[ 1 ]);
		params.put("platform", app.platformVersion);
		params.put("member_id", app.mMemberId);
		params.put("token", token);
		
		return params;
	}
	
	// del action related.
	public Map<String,String> getDelActionParams(Context ctx, String... values){
		Map<String,String> params = new HashMap<String, String>();
		// Same layout as the accuse map: the post id, then the type.
		params.put(ACT_ID, values[ 0 ]);
		params.put("type", values[ 1 ]);
		params.put("platform", app.platformVersion);
		params.put("member_id", app.mMemberId);
		params.put("token", token);
		
		return params;
	}
	
	// rob coupon related.
	public Map<String,String> getRobCouponParams(Context ctx, String... values){
		Map<String,String> params = new HashMap<String, String>();
		params.put(ACT_ID, values[ 0 ]);
		// values[1] is the coupon to grab from the post in values[0]; getRobCardParams mirrors
		// this with card_id.
		params.put("coupon_id", values[ 1 ]);
		params.put("platform", app.platformVersion);
		params.put("member_id", app.mMemberId);
		params.put("token", token);
		
		return params;
	}

	// rob card related.
	public Map<String,String> getRobCardParams(Context ctx, String... values){
		Map<String,String> params = new HashMap<String, String>();
		params.put(ACT_ID, values[ 0 ]);
		params.put("card_id", values[ 1 ]);
		params.put("platform", app.platformVersion);
		params.put("member_id", app.mMemberId);
		params.put("token", token);
		
		return params;
	}
	
	// fav square list related.
	public Map<String,String> getMyFavSquareListParams(Context ctx, String... values){
		// Unlike the feed, member_id and token are always added and no platform is sent; values[0]
		// is the page.
		Map<String,String> params = new HashMap<String, String>();
		params.put("page", values[ 0 ]);
		params.put("member_id", app.mMemberId);
		params.put("token", token);
		params.put("count", "10");
		
		return params;
	}

}
