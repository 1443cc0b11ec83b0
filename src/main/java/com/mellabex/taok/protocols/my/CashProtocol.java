package com.mellabex.taok.protocols.my;

import android.content.Context;

import com.mellabex.taok.bean.CashDetailBean;
import com.mellabex.taok.bean.PayAccountBean;
import com.mellabex.taok.bean.RtnCashListBean;
import com.mellabex.taok.bean.RtnListBean;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.utils.EncriptUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's balance: its history, the Alipay accounts used before, and withdrawing to one.
 */
public class CashProtocol extends ProtocolAbs {

	public Map<String, String> getCashListParams(Context context, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PAGE_INDEX, String.valueOf(page));
		params.put(PAGE_COUNT, String.valueOf(PAGE_SIZE));
		paramLogin(params);
		return params;
	}

	/**
	 * Never null. The balance, the withdrawal note and the total are read before the rows, so
	 * they stay set if a row is malformed; the list is set only when every row parsed.
	 */
	public RtnCashListBean getCashList(String result) {
		RtnCashListBean rtn = new RtnCashListBean();
		try {
			JSONObject json = new JSONObject(result);
			rtn.setCashLeft(json.getDouble("cash_left"));
			rtn.setWithdrawInfo(json.getString("withdraw_info"));
			rtn.setTotalNum(json.getInt("total_number"));
			JSONArray data = json.getJSONArray("data");
			ArrayList<CashDetailBean> list = new ArrayList<CashDetailBean>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				CashDetailBean bean = new CashDetailBean();
				bean.setTitle(item.getString("title"));
				bean.setAmount(item.getString("amount"));
				bean.setDate(item.getString("add_time"));
				bean.setCashLeft(item.getString("cash_left"));
				list.add(bean);
			}
			rtn.setList(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rtn;
	}

	public Map<String, String> getPayAccountListParams() {
		Map<String, String> params = new HashMap<String, String>();
		paramLogin(params);
		return params;
	}

	/**
	 * Never null; the list, an ArrayList, is set only when every account parsed.
	 */
	public RtnListBean<PayAccountBean> getPayAccountList(String result) {
		RtnListBean<PayAccountBean> rtn = new RtnListBean<PayAccountBean>();
		try {
			JSONArray data = new JSONObject(result).getJSONArray("data");
			ArrayList<PayAccountBean> list = new ArrayList<PayAccountBean>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				PayAccountBean bean = new PayAccountBean();
				bean.setAccount(item.getString("account"));
				bean.setTruename(item.getString("true_name"));
				list.add(bean);
			}
			rtn.setList(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * The pay password is encrypted like PayProtocol's, with a fresh "key"; if that fails it is
	 * left out.
	 */
	public Map<String, String> getWithdrawParams(Context context, String account, String name, String cash,
			String payPassword) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", getFilterParam(account));
		params.put("true_name", getFilterParam(name));
		params.put("cash", getFilterParam(cash));
		try {
			String mKeyString = EncriptUtils.randomKey();
			params.put("key", mKeyString);
			params.put("pay_password", getFilterParam(EncriptUtils.encrypt(payPassword, EncriptUtils.getEncriptKey(mKeyString))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		paramLogin(params);
		return params;
	}
}
