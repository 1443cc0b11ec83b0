/*
 * Shows the user's cash balance and a paged, pull-to-refresh list of cash records loaded from
 * /my/cashList, and starts withdrawal from the top bar's right button. updateCashDetails fetches
 * one page: page 0 replaces the list and refreshes the balance and withdraw info, and any other
 * page appends to the list. The right button first queries system settings. With a pay password
 * set it opens the withdraw screen, otherwise it offers to open the set-password screen.
 * onActivityResult chains a successful password setup into withdrawal, and a successful withdrawal
 * into a reload of page 0.
 */
package com.mellabex.taok.activitys.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.activitys.pay.WithdrawActivity;
import com.mellabex.taok.adapters.CashDetailListAdapter;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.CashDetailBean;
import com.mellabex.taok.bean.RtnCashListBean;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.my.CashProtocol;
import com.mellabex.taok.protocols.my.SystemSettingsProtocol;
import com.mellabex.taok.widgets.base.PullToRefreshBase;
import com.mellabex.taok.widgets.dialog.LoadingDialog;
import com.mellabex.taok.widgets.dialog.SimpleDialog;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 现金明细
 */
public class CashDetailsActivity extends BaseActivity {

	private TopBar mTopBar;
	private TextView mTotalCashTV;
	private PullToRefreshListView mCashDetailList;

	private CashProtocol mCashProtocol;
	private SystemSettingsProtocol mSystemSettingsProtocol;

	private List<CashDetailBean> mDatas;
	private CashDetailListAdapter mAdapter;
	/**
	 * Withdraw text and balance are captured from the last page-0 response and handed to the
	 * withdraw screen, so they reflect the latest refresh, not a live value.
	 */
	private String mWithdrawInfo;
	private double mCashLeft = 0.00;
	private LoadingDialog mLoadingDialog;
	/**
	 * Set while the settings request is in flight and cleared in both its response and error
	 * callbacks, so repeated taps on the right button send only one request.
	 */
	private boolean mOperatingFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_details);
		mCashProtocol = new CashProtocol();
		mSystemSettingsProtocol = new SystemSettingsProtocol();
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.cash_details_topBar);
		mTotalCashTV = (TextView) findViewById(R.id.total_cash_count_tv);
		mCashDetailList = (PullToRefreshListView) findViewById(R.id.cash_detail_list);
	}

	@Override
	protected void request() {
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View mView) {
				finishA();
			}
		});
		mTopBar.addOnRightClickListener(new TopBar.OnRightClickListener() {

			@Override
			public void onRightClick(View mView) {
				if (!mOperatingFlag) {
					mOperatingFlag = true;
					mSystemSettingsProtocol.requestData(getActivity(),
							mSystemSettingsProtocol.getUrl(),
							mSystemSettingsProtocol.getParams(),
							new ProtocolAbs.OnRespnseListener() {
								@Override
								public void onResponse(boolean flag, String data) {
									mOperatingFlag = false;
									if (flag) {
										// 查询支付密码是否设置
										Map<String, Object> resp = mSystemSettingsProtocol
												.getPayPasswordSet(data);
										boolean hasPayPassword = false;
										// The user counts as having a pay password only when the
										// response parses to a map whose FLAG entry is 1; a null
										// map leads to the set-password prompt.
										if (resp != null
												&& ((Integer) resp.get("FLAG") == 1)) {
											hasPayPassword = true;
										}
										if (hasPayPassword) {
											Bundle mBundle = new Bundle();
											mBundle.putDouble("CASH_LEFT",
													mCashLeft);
											mBundle.putString("WITHDRAW_INFO",
													mWithdrawInfo);
											startForResult(getActivity(),
													WithdrawActivity.class,
													mBundle, 2);
										} else {
											new SimpleDialog(
													getActivity(),
													"提现需要设置支付密码，现在设置？",
													null,
													"取消",
													"去设置",
													null,
													new View.OnClickListener() {
														@Override
														public void onClick(
																View mParamView) {
															// Request code 1 lets onActivityResult continue
															// straight into the withdraw screen once the
															// password has been saved.
															startForResult(
																	getActivity(),
																	SetPayPwdActivity.class,
																	1);
														}
													}, 0).show();
										}
									} else {
										showToastShort(
												getActivity(),
												mSystemSettingsProtocol
														.getResaultMsg(data));
									}
								}
							}, new ProtocolAbs.OnErrorListener() {
								@Override
								public void onError(VolleyError mError) {
									mOperatingFlag = false;
									// 无网络或超时时没有响应体
									if (mError.networkResponse != null) {
										showToastShort(getActivity(), new String(
												mError.networkResponse.data));
									}
								}
							});
				}
			}
		});
		mCashDetailList.setHeaderShown(true);
		mCashDetailList
				.setOnRefreshListener(new PullToRefreshBase.OnRereshListener() {
					@Override
					public void onRefresh() {
						updateCashDetails(0);
					}
				});
		mCashDetailList.setOnLoadListener(new PullToRefreshBase.OnLoadListener() {
			@Override
			public void onLoad() {
				if (mDatas != null) {
					// The next page number comes from the loaded count by integer division, e.g.
					// 10 records give page 2 and 25 records give page 3.
					updateCashDetails(mDatas.size() / 10 + 1);
				}
			}
		});
	}

	@Override
	protected void bindData() {
		mLoadingDialog = showLoadingDialog(mLoadingDialog);
		updateCashDetails(0);
	}

	private void updateCashDetails(final int page) {
		mCashProtocol.requestData(getActivity(),
				"/my/cashList",
				mCashProtocol.getCashListParams(getActivity(), page),
				new ProtocolAbs.OnRespnseListener() {
					@Override
					public void onResponse(boolean flag, String data) {
						// The dialog shown by bindData or after a withdrawal is hidden whatever
						// the outcome.
						hideLoadingDialog(mLoadingDialog);
						if (flag) {

							RtnCashListBean rtn = mCashProtocol
									.getCashList(data);
							List<CashDetailBean> mTempList = rtn.getList();
							// A missing list is treated as empty so the size checks and addAll
							// below never see null.
							if (mTempList == null) {
								mTempList = new ArrayList<CashDetailBean>();
							}
							if (page == 0) {
								mDatas = mTempList;
								mCashDetailList.refreshComplete();
								// 保存信息,之后用于提现
								mWithdrawInfo = rtn.getWithdrawInfo();
								try {
									// Rounding through the 0.00 pattern keeps the stored balance
									// and the shown text in step, e.g. 3.5 shows as 3.50 and is
									// stored as 3.5. If formatting or parsing throws, the balance
									// falls back to 0.00 and the text keeps its old value.
									String mCashStr = new DecimalFormat("0.00")
											.format(rtn.getCashLeft());
									mCashLeft = Double.valueOf(mCashStr);
									mTotalCashTV.setText(mCashStr);
								} catch (Exception e) {
									mCashLeft = 0.00;
								}
							} else {
								mDatas.addAll(mTempList);
								mCashDetailList.loadComplete();
							}
							// The footer that triggers loading more stays visible only while fewer
							// records are held than the server's total; with an empty list its
							// state is left unchanged.
							if (mDatas.size() > 0) {
								if (mDatas.size() < rtn.getTotalNum()) {
									mCashDetailList.setFooterShown(true);
								} else {
									mCashDetailList.setFooterShown(false);
								}
							}
							// The adapter is created on the first successful response; later
							// responses pass the whole list to updateListView.
							if (mAdapter == null) {
								mAdapter = new CashDetailListAdapter(
										getActivity(), mDatas);
								mCashDetailList.setAdapter(mAdapter);
							} else {
								mAdapter.updateListView(mDatas);
							}
						} else {
							// The page is passed so the pending pull-to-refresh or load-more
							// indicator can be ended after a failed response.
							refreshUpdataStatus(page, mCashDetailList);
							showToastShort(getActivity(),
									mCashProtocol.getResaultMsg(data));
						}
					}
				}, new ProtocolAbs.OnErrorListener() {
					@Override
					public void onError(VolleyError mError) {
						hideLoadingDialog(mLoadingDialog);
						refreshUpdataStatus(page, mCashDetailList);
						// 无网络或超时时没有响应体
						if (mError.networkResponse != null) {
							showToastShort(getActivity(),
									new String(mError.networkResponse.data));
						}
					}
				});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results act. Code 1 (pay password set) continues to the withdraw screen
		// with the current balance. Code 2 (withdrawal done) shows the loading dialog and reloads
		// page 0 to pick up the new balance.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				Bundle mBundle = new Bundle();
				mBundle.putDouble("CASH_LEFT", mCashLeft);
				mBundle.putString("WITHDRAW_INFO", mWithdrawInfo);
				startForResult(getActivity(), WithdrawActivity.class, mBundle,
						2);
				break;
			case 2:
				mLoadingDialog = showLoadingDialog(mLoadingDialog);
				updateCashDetails(0);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
