/*
 * Builds the request parameter maps for a member's own coupons and cards, and parses the JSON
 * replies into PrefBean objects. Each endpoint has a params builder, which reads positional
 * varargs and adds member_id and token from inherited state, and a parser that takes the raw
 * response string. List parsers wrap the items in a RtnListBean along with total_number. Detail
 * parsers read one top-level object. Coupons are tagged type 1 and cards type 2, so both share one
 * bean class.
 */
package com.mellabex.taok.protocols.my;

import android.content.Context;
import android.text.TextUtils;

import com.mellabex.taok.bean.PrefBean;
import com.mellabex.taok.bean.RtnListBean;
import com.mellabex.taok.protocols.ProtocolAbs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelfareProtocol extends ProtocolAbs {

    private static final String TAG = WelfareProtocol.class.getSimpleName();

    /**
     * Each path lines up with one builder and parser pair below, going by the keys they read:
     * couponList and cardList return paged lists, while couponInfo and cardInfo return single
     * records.
     */
    public static final String MY_COUPON_URL = "/my/couponList";
    public static final String COUPON_DETAIL_URL = "/my/couponInfo";
    public static final String MY_CARD_URL = "/my/cardList";
    public static final String CARD_DETAIL_URL = "/my/cardInfo";


    // coupon related.
    public Map<String,String> getMyCouponParams(Context ctx, String... values){
        // values must hold at least two entries, page first and then the count per page; fewer
        // throws ArrayIndexOutOfBoundsException.
        Map<String,String> params = new HashMap<String, String>();
        params.put("page", values[ 0 ]);
        params.put("count", values[ 1 ]);
        // member_id and token are read from state inherited from ProtocolAbs at the moment the map
        // is built, so the map carries whichever member is current then.
        params.put("member_id", app.mMemberId);
        params.put("token", token);

        return params;
    }

    /**
     * Walks the data array and turns each entry into a type 1 PrefBean, then stores the list and
     * total_number in one RtnListBean.
     */
    public RtnListBean<PrefBean> getMyCouponList( String response ){

        // This bean is returned on every path, including an empty response or a parse failure, so
        // the result is never null.
        RtnListBean<PrefBean> mRtnPrefbean = new RtnListBean<PrefBean>();

        if (!TextUtils.isEmpty(response)){
            ArrayList<PrefBean> mMyCouponList = new ArrayList<PrefBean>();

            try {
                JSONObject object = new JSONObject(response);
                if (object != null){
                    // total_number is read before the data array. If data or any item key is
                    // missing, the JSONException lands in the catch with totalNum already set and
                    // setList never called, so no partial list is exposed.
                    mRtnPrefbean.setTotalNum(object.getInt("total_number"));
                    JSONArray resultObject = object.getJSONArray("data");
                    // An empty data array leaves the list unset rather than setting an empty list.
                    if (resultObject != null && resultObject.length() > 0){
                        for (int i = 0; i < resultObject.length(); i++){
                            JSONObject item = (JSONObject) resultObject.get(i);
                            if (item != null){
                                PrefBean mCoupon = new PrefBean();
                                // type 1 is the coupon's label in PrefBean.getPrefType
                                mCoupon.setType(1);
                                mCoupon.setId(item.getString("coupon_id"));
                                mCoupon.setDesc(item.getString("title"));
                                mCoupon.setShop(item.getString("business_name"));
                                mCoupon.setValidPeriod(item.getString("valid_period"));
                                // A coupon's worth is the int code_money; the card parsers read a
                                // discount string instead and never call setValue.
                                mCoupon.setValue(item.getInt("code_money"));
                                // used and expired are kept as the raw server integers and not
                                // turned into booleans here.
                                mCoupon.setHasUsed(item.getInt("used"));
                                mCoupon.setHasOutDate(item.getInt("expired"));
                                mMyCouponList.add(mCoupon);
                            }
                        }

                        mRtnPrefbean.setList( mMyCouponList );
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return mRtnPrefbean;
    }

    public Map<String,String> getCouponDetailParams(Context ctx, String... values){
        Map<String,String> params = new HashMap<String, String>();
        params.put("coupon_id", values[ 0 ]);
        params.put("member_id", app.mMemberId);
        params.put("token", token);

        return params;
    }

    /**
     * Reads the coupon straight from the top-level object with no data wrapper. It fills the same
     * fields as a list entry, plus minimum, code and rules.
     */
    public PrefBean getCouponDetail( String response ){

        // An empty response returns this bean with no setters called; a missing key stops filling
        // at that key and leaves the later fields unset.
        PrefBean mCoupon = new PrefBean();

        if (!TextUtils.isEmpty(response)){
            try {
                JSONObject object = new JSONObject(response);
                if (object != null){
                    mCoupon.setType(1);
                    mCoupon.setId(object.getString("coupon_id"));
                    mCoupon.setDesc(object.getString("title"));
                    mCoupon.setShop(object.getString("business_name"));
                    mCoupon.setValidPeriod(object.getString("valid_period"));
                    mCoupon.setValue(object.getInt("code_money"));
                    mCoupon.setHasUsed(object.getInt("used"));
                    mCoupon.setHasOutDate(object.getInt("expired"));
                    mCoupon.setMinimum(object.getString("minimum"));
                    // The redeemable code comes from key code here but from card_code in
                    // getCardDetail; both end up in the same welfareCode field.
                    mCoupon.setWelfareCode(object.getString("code"));
                    mCoupon.setRules(object.getString("rules"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return mCoupon;
    }

    // CARD related.
    public Map<String,String> getMyCardListParams(Context ctx, String... values){
        // Same layout as getMyCouponParams: values[0] is the page and values[1] the count.
        Map<String,String> params = new HashMap<String, String>();
        params.put("page", values[ 0 ]);
        params.put("count", values[ 1 ]);
        params.put("member_id", app.mMemberId);
        params.put("token", token);

        return params;
    }

    public RtnListBean<PrefBean> getMyCardList( String response ){

        RtnListBean<PrefBean> mRtnPrefbean = new RtnListBean<PrefBean>();

        if (!TextUtils.isEmpty(response)){
            ArrayList<PrefBean> mMyCardList = new ArrayList<PrefBean>();

            try {
                JSONObject object = new JSONObject(response);
                if (object != null){
                    mRtnPrefbean.setTotalNum(object.getInt("total_number"));
                    JSONArray resultObject = object.getJSONArray("data");
                    if (resultObject != null && resultObject.length() > 0){
                        for (int i = 0; i < resultObject.length(); i++){
                            JSONObject item = (JSONObject) resultObject.get(i);
                            if (item != null){
                                PrefBean mCard = new PrefBean();
                                // Type 2 marks a card, against type 1 in the coupon parsers.
                                mCard.setType(2);
                                mCard.setId(item.getString("card_id"));
                                mCard.setDesc(item.getString("title"));
                                mCard.setShop(item.getString("business_name"));
                                mCard.setValidPeriod(item.getString("valid_period"));
                                // Cards carry a discount string in place of code_money.
                                mCard.setDiscount(item.getString("discount"));
                                mCard.setHasUsed(item.getInt("used"));
                                mCard.setHasOutDate(item.getInt("expired"));
                                mMyCardList.add(mCard);
                            }
                        }

                        mRtnPrefbean.setList(mMyCardList);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return mRtnPrefbean;
    }

    public Map<String,String> getCardDetailParams(Context ctx, String... values){
        Map<String,String> params = new HashMap<String, String>();
        // values[0] must be the card id.
        params.put("card_id", values[ 0 ]);
        params.put("member_id", app.mMemberId);
        params.put("token", token);

        return params;
    }

    public PrefBean getCardDetail( String response ){

        PrefBean mCoupon = new PrefBean();

        if (!TextUtils.isEmpty(response)){
            try {
                JSONObject object = new JSONObject(response);
                if (object != null){
                    mCoupon.setType(2);
                    mCoupon.setId(object.getString("card_id"));
                    mCoupon.setDesc(object.getString("title"));
                    mCoupon.setShop(object.getString("business_name"));
                    mCoupon.setValidPeriod(object.getString("valid_period"));
                    mCoupon.setDiscount(object.getString("discount"));
                    mCoupon.setHasUsed(object.getInt("used"));
                    mCoupon.setHasOutDate(object.getInt("expired"));
                    mCoupon.setMinimum(object.getString("minimum"));
                    mCoupon.setWelfareCode(object.getString("card_code"));
                    mCoupon.setRules(object.getString("rules"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return mCoupon;
    }

}
