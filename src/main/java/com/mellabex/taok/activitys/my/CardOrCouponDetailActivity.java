/*
 * Shows the detail of one gift card or coupon and a list below it. bindData reads the "FROM" and
 * "ID" extras: 2 applies card styling, 1 applies coupon styling, and any other value leaves the
 * layout as it is with type 0. initCardOrCouponDetail then picks the endpoint and parameters from
 * the one WelfareProtocol instance and sends the request. A successful response is parsed into a
 * PrefBean that fills the header text, the used/expired stamp and a fresh WelfareAdapter. Clicking
 * a list item opens a cash detail screen or another instance of this screen, depending on the
 * item's type.
 */
package com.mellabex.taok.activitys.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.money.CrashDetailActivity;
import com.mellabex.taok.adapters.WelfareAdapter;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.PrefBean;
import com.mellabex.taok.bean.WelfareBean;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.my.WelfareProtocol;
import com.mellabex.taok.widgets.layout.TopBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * @类名: CardOrCouponDetailActivity
 * @功能描述: 礼品卡和优惠券 具体 界面
 */
@SuppressLint("NewApi")
public class CardOrCouponDetailActivity extends BaseActivity {
	private TopBar mTopBar;
	private LinearLayout mHeadLayout;
	private View mHeadLineView;
	private View mHeadBottomView;
	private TextView mTitleTV;
	private TextView mStartTitleTV;
	private TextView mEndTitleTV;
	private TextView mDetailTV;
	private TextView mMinimumTV;
	private TextView mDateTV;
	private TextView mEffectiveFlagTV;
	private TextView mNumberTV;
	private TextView mRuleDetailTV;
	private ListView mWelfareList; // 列表
	/**
	 * Backing list for the adapter; each successful response replaces it with a new list and
	 * builds a new adapter around it.
	 */
	private List<WelfareBean> mWelData = new ArrayList<WelfareBean>(); // ListView的实体
	private WelfareAdapter mWelAdapter;
	private WelfareProtocol mWelfareProtocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_detail);
		// Created before init(), because both request building and response parsing go through
		// this instance.
		mWelfareProtocol = new WelfareProtocol();
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.card_detail_topBar);
		mHeadLayout = (LinearLayout) findViewById(R.id.title_layout);
		mHeadLineView = findViewById(R.id.title_line_img);
		mHeadBottomView = findViewById(R.id.title_bottom_img);
		mTitleTV = (TextView) findViewById(R.id.title_tv);
		mStartTitleTV = (TextView) findViewById(R.id.title_start_tv);
		mEndTitleTV = (TextView) findViewById(R.id.title_end_tv);
		mDetailTV = (TextView) findViewById(R.id.detail_tv);
		mMinimumTV = (TextView) findViewById(R.id.minimum_tv);
		mDateTV = (TextView) findViewById(R.id.date_tv);
		mEffectiveFlagTV = (TextView) findViewById(R.id.effective_flag_tv);
		mNumberTV = (TextView) findViewById(R.id.number_tv);
		mRuleDetailTV = (TextView) findViewById(R.id.rule_detail_tv);
		mWelfareList = (ListView) findViewById(R.id.welfare_list);
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View view) {
				finishA();
			}
		});
		mWelfareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The type comes from the adapter's own data at the clicked position: 0 opens
				// CrashDetailActivity, 1 or 2 open this screen again, and any other value does
				// nothing.
				final int type = ((WelfareBean) mWelAdapter.getData().get(
						position)).getType();
				switch (type) {
				case 0:
					startActivity(CardOrCouponDetailActivity.this,
							CrashDetailActivity.class, null,
							1);
					break;
				case 1:
				case 2:
					// 礼品卡和优惠券
					startActivity(CardOrCouponDetailActivity.this,
							CardOrCouponDetailActivity.class, null,
							1);
					break;
				default:
					break;
				}

			}

		});

	}

	@Override
	protected void bindData() {
		Intent intent = getIntent();
		// The type stays 0 when "FROM" is missing (default -1) or unknown. Only 1 selects coupons
		// further on, so type 0 is requested as a card. For example, FROM=2 gives type 2 and the
		// "/my/cardInfo" request.
		int type = 0;
		String id = intent.getStringExtra("ID");
		if (intent.getIntExtra("FROM", -1) == 2) {
			type = 2;
			mTopBar.setTitle(mResource.getString(R.string.my_card_detail));
			mHeadLayout.setBackgroundResource(R.drawable.card_detail_bg);
			mHeadLineView.setBackgroundResource(R.drawable.card_line);
			mHeadBottomView.setBackgroundResource(R.drawable.card_bottom_img);
			mStartTitleTV.setVisibility(View.GONE);
			mEndTitleTV.setVisibility(View.GONE);
		} else if (intent.getIntExtra("FROM", -1) == 1) {
			type = 1;
			mTopBar.setTitle(mResource.getString(R.string.my_coupon_detail));
			mHeadLayout.setBackgroundResource(R.drawable.coupon_detail_bg);
			mHeadLineView.setBackgroundResource(R.drawable.coupon_line);
			mHeadBottomView.setBackgroundResource(R.drawable.coupon_bottom_img);
			mStartTitleTV.setVisibility(View.VISIBLE);
			mEndTitleTV.setVisibility(View.VISIBLE);
		}
		initCardOrCouponDetail(id, type);
	}

	/**
	 * @方法名: initCardOrCouponDetail
	 * @功能描述: 初始化礼品卡或优惠券详情
	 * 
	 * @param id
	 * @param type 1 为优惠券，其余为礼品卡
	 */
	private void initCardOrCouponDetail(String id, final int type) {

		// 准备请求参数
		String url = "";
		Map<String, String> params;

		// Only type 1 selects the coupon endpoint; types 0 and 2 both go to "/my/cardInfo" with
		// card parameters.
		if (type == 1) {
			url = "/my/couponInfo";
			params = mWelfareProtocol.getCouponDetailParams(getActivity(), id);
		} else {
			url = "/my/cardInfo";
			params = mWelfareProtocol.getCardDetailParams(getActivity(), id);
		}
		// The response listener keeps the same final type, so the result is parsed by the parser
		// that matches the endpoint that was called.
		mWelfareProtocol.requestData(getActivity(), url, params,
				new ProtocolAbs.OnRespnseListener() {

					@Override
					public void onResponse(boolean isSuccess, String result) {
						if (isSuccess) {
							PrefBean bean = null;
							// A coupon's title is its value converted with String.valueOf, while a
							// card's title is its discount text as given.
							if (type == 1) {
								bean = mWelfareProtocol.getCouponDetail(result);
								// 标题
								mTitleTV
										.setText(String.valueOf(bean.getValue()));
							} else {
								bean = mWelfareProtocol.getCardDetail(result);
								// 标题
								mTitleTV.setText(bean.getDiscount());
							}
							// 描述
							mDetailTV.setText(bean.getDesc());

							// 最低消费
							mMinimumTV.setText(bean.getMnimum());

							// 使用期限
							mDateTV.setText(bean.getValidPeriod());

							// The used flag is checked first, so an item that is both used and
							// expired shows "已使用". If neither flag is 1, the string stays empty
							// and the stamp view is left untouched.
							String flagStr = "";
							if (bean.getHasUsed() == 1) {
								flagStr = "已使用";
							} else if (bean.getHasOutDate() == 1) {
								flagStr = "已过期";
							}
							if (!flagStr.isEmpty()) {
								mEffectiveFlagTV.setVisibility(View.VISIBLE);
								mEffectiveFlagTV.setText(flagStr);
								// With setFillAfter(true) the stamp stays in its rotated end pose
								// after the rotate_20 animation finishes, instead of snapping
								// back.
								Animation mAnimationRight = AnimationUtils
										.loadAnimation(
												CardOrCouponDetailActivity.this,
												R.anim.rotate_20);
								mAnimationRight.setFillAfter(true);
								mEffectiveFlagTV
										.setAnimation(mAnimationRight);
							}
							// 券号
							mNumberTV.setText(bean.getWelfareCode());
							// 规则
							mRuleDetailTV.setText(bean.getRules());

							// A new list and adapter are built on every success, so the list never
							// keeps rows from an earlier response.
							mWelData = new ArrayList<WelfareBean>();
							// 设置适配器
							mWelAdapter = new WelfareAdapter(
									CardOrCouponDetailActivity.this, mWelData);
							mWelfareList.setAdapter(mWelAdapter);// 更新列表

						} else {
							// On a server-side failure, the message shown is extracted from the
							// result body by the protocol.
							showToastShort(
									getActivity(),
									mWelfareProtocol.getResaultMsg(result));
						}
					}

				}, new ProtocolAbs.OnErrorListener() {
					@Override
					public void onError(VolleyError error) {
						// 无网络或超时时没有响应体
						if (error.networkResponse != null
								&& error.networkResponse.data != null) {
							// Only errors that carry a response body show a toast; the bytes are
							// decoded with the platform's default charset.
							showToastShort(getActivity(), new String(
									error.networkResponse.data));
						}
					}
				});
	}

	@Override
	protected void request() {

	}

	@Override
	public Activity getActivity() {
		return CardOrCouponDetailActivity.this;
	}
}
