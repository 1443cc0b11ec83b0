/*
 * Lists the user's bank cards and lets them add a card, make one the default or delete one.
 * bindData fetches the list from "/my/bankCardList" and wraps it in a new BankCardAdapter. Each
 * row gets a two-item swipe menu: index 0 makes the card the default, and index 1 deletes it after
 * a confirmation dialog. The top bar's right button asks for the pay password and checks it with
 * the server; on success it opens addBankCardActivity with the returned ReserveInfo. All requests
 * go through one BankCardProtocol, and each error listener shows the response body only when the
 * error carries a network response.
 */
package com.mellabex.taok.activitys.pay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.adapters.BankCardAdapter;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.BankCard;
import com.mellabex.taok.bean.ReserveInfo;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.my.BankCardProtocol;
import com.mellabex.taok.swipelistview.SwipeMenu;
import com.mellabex.taok.swipelistview.SwipeMenuCreator;
import com.mellabex.taok.swipelistview.SwipeMenuItem;
import com.mellabex.taok.swipelistview.SwipeMenuListView;
import com.mellabex.taok.utils.DisplayUtils;
import com.mellabex.taok.utils.TestUtils;
import com.mellabex.taok.widgets.dialog.InputPayPasswordDialog;
import com.mellabex.taok.widgets.dialog.SimpleDialog;
import com.mellabex.taok.widgets.layout.TopBar;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MyBankCardsActivity extends BaseActivity
{

	Button mSubmit, mCancle;
	SwipeMenuListView mSwipeListView;;
	TopBar mTopBar;
	/**
	 * Starts empty and is replaced by the parsed list on each successful load in bindData; the
	 * menu handlers read cards from it by row position.
	 */
	List<BankCard> mListData = new ArrayList<>();

	/**
	 * Built by createSwipeMenu and handed to the list view in initContentView.
	 */
	SwipeMenuCreator creator;
	View mDelView;

	BankCardAdapter mAdapter;

	BankCardProtocol mBankCardProtocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybankcards);
		// Created before init() because bindData and the listeners below send all their requests
		// through this object.
		mBankCardProtocol = new BankCardProtocol();
		init();
	}

	@Override
	protected void initContentView() {
		mTopBar = (TopBar) findViewById(R.id.myBankCards_topBar);
		mSwipeListView = (SwipeMenuListView) findViewById(R.id.myBankCards_listview);

		// Builds creator first, since the next line passes the field as it stands and would pass
		// null otherwise.
		createSwipeMenu();
		mSwipeListView.setMenuCreator(creator);
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				finishA();
			}
		});
		mTopBar.addOnRightClickListener(new TopBar.OnRightClickListener() {
			@Override
			public void onRightClick(View v) {
				// The dialog returns the typed password as the clicked view's tag, which is cast
				// to String for testPayPassword.
				new InputPayPasswordDialog(getActivity(), null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						testPayPassword((String) v.getTag());
					}
				}).show();
			}
		});
		mSwipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// index follows the order in which createSwipeMenu adds items: 0 is the default
				// item and 1 is delete, and any other index is ignored.
				switch (index) {
				case 0:
					setDefaultBankCard(position);
					break;
				case 1:
					// The card is deleted only when the confirm button is pressed; position is
					// final so the inner listener can still read it.
					new SimpleDialog(getActivity(), "确定删除该银行卡？", null, "取消", "确定", null,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									delBankCard(position);
								}
							}, 0).show();
					break;
				}
			}
		});
	}

	/**
	 * Checks locally first: empty input or a failed format check shows a toast and stops, so only
	 * a well-formed password reaches "/member/checkPayPassword".
	 */
	private void testPayPassword(String payPassword) {
		if (TestUtils.isEmpty(payPassword)) {
			Toast.makeText(getActivity(), "支付密码不能为空", 2000).show();
		} else if (!TestUtils.isPasswordFormat(payPassword)) {
			Toast.makeText(getActivity(), "支付密码必须为6-16位数字或英文", 2000).show();
		} else {
			mBankCardProtocol.requestData(getActivity(), "/member/checkPayPassword",
					mBankCardProtocol.getTestPayPasswordParams(getActivity(), payPassword), new ProtocolAbs.OnRespnseListener() {

						@Override
						public void onResponse(boolean isSucceed, String rawData) {
							if (isSucceed) {
								// The response is parsed into ReserveInfo and sent under the
								// "ReserveInfo" key, with request code 1.
								ReserveInfo info = mBankCardProtocol.getReserveInfo(rawData);
								Intent intent = new Intent(getActivity(), addBankCardActivity.class);
								Bundle mBundel = new Bundle();
								mBundel.putParcelable("ReserveInfo", info);
								intent.putExtras(mBundel);
								GoTo(intent, 1);
							} else {
								showToastShort(getActivity(), "请输入正确的支付密码");
							}
						}
					}, new ProtocolAbs.OnErrorListener() {
						@Override
						public void onError(VolleyError e) {
							// With no network response, such as on a timeout, the error shows no
							// message.
							if (e.networkResponse != null) {
								showToastShort(getActivity(), new String(e.networkResponse.data));
							}
						}
					});
		}
	}

	/**
	 * Sends the chosen card's id to "/member/defaultCard". On success the list stays as it is, and
	 * only a failure shows the server's message.
	 */
	private void setDefaultBankCard(final int position) {
		BankCard mBankCard = mListData.get(position);
		mBankCardProtocol.requestData(getActivity(), "/member/defaultCard", mBankCardProtocol
				.getSetDefaultCardParams(getActivity(), mBankCard.getBankcardId()), new ProtocolAbs.OnRespnseListener() {
			@Override
			public void onResponse(boolean isSucceed, String rawData) {
				if (!isSucceed) {
					showToastShort(getActivity(), mBankCardProtocol.getResaultMsg(rawData));
				}
			}
		}, new ProtocolAbs.OnErrorListener() {
			@Override
			public void onError(VolleyError e) {
				if (e.networkResponse != null) {
					showToastShort(getActivity(), new String(e.networkResponse.data));
				}
			}
		});
	}

	private void delBankCard(final int position) {
		BankCard mBankCard = mListData.get(position);
		mBankCardProtocol.requestData(getActivity(), "/member/delCard",
				mBankCardProtocol.getDelCardParams(getActivity(), mBankCard.getBankcardId()), new ProtocolAbs.OnRespnseListener() {
					@Override
					public void onResponse(boolean isSucceed, String rawData) {
						if (isSucceed) {
							// The row is removed only after the server confirms, using the
							// position captured when the menu was opened; notifyDataSetChanged
							// then redraws the list.
							mAdapter.getData().remove(position);
							mAdapter.notifyDataSetChanged();
						} else {
							showToastShort(getActivity(), mBankCardProtocol.getResaultMsg(rawData));
						}
					}
				}, new ProtocolAbs.OnErrorListener() {
					@Override
					public void onError(VolleyError e) {
						if (e.networkResponse != null) {
							showToastShort(getActivity(), new String(e.networkResponse.data));
						}
					}
				});
	}

	@Override
	protected void request() {
	}

	@Override
	protected void bindData() {
		mBankCardProtocol.requestData(getActivity(), "/my/bankCardList",
				mBankCardProtocol.getCardListParams(getActivity()), new ProtocolAbs.OnRespnseListener() {
					@Override
					public void onResponse(boolean isSucceed, String rawData) {
						if (isSucceed) {
							// Each successful load builds a new adapter around the newly parsed
							// list instead of updating the old one.
							mListData = mBankCardProtocol.getBankList(rawData);
							mAdapter = new BankCardAdapter(getActivity(), mListData);
							mSwipeListView.setAdapter(mAdapter);
						} else {
							showToastShort(getActivity(), mBankCardProtocol.getResaultMsg(rawData));
						}
					}
				}, new ProtocolAbs.OnErrorListener() {
					@Override
					public void onError(VolleyError e) {
						if (e.networkResponse != null) {
							showToastShort(getActivity(), new String(e.networkResponse.data));
						}
					}
				});
	}

	void createSwipeMenu() {
		creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Both items are 90dp wide. The grey item with black text is index 0, and the red
				// delete item is index 1 in onMenuItemClick.
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
				openItem.setWidth(DisplayUtils.dp2px(MyBankCardsActivity.this, 90));
				openItem.setTitle("设为默认");
				openItem.setTitleSize(16);
				openItem.setTitleColor(Color.BLACK);
				menu.addMenuItem(openItem);

				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(DisplayUtils.dp2px(MyBankCardsActivity.this, 90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
