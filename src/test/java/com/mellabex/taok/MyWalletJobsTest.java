/*
 * Exercises the My tab's money screens: coupons and member cards, the cash balance and withdrawal,
 * setting, changing and resetting the pay password, and bank cards. The flows cross several
 * activities, each taken with next() as it starts. When an activity answers a caller, its result
 * is handed back with result() so the caller's display can be checked. Pay passwords go into the
 * shared dialog through payPassword, and SMS codes are read from the fake server with smsCode
 * before being typed back. shadowNext lets a test wait for a screen that starts only after a reply
 * without taking its intent.
 */
package com.mellabex.taok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.main.MyCouponsActivity;
import com.mellabex.taok.activitys.main.MyIVCardsActivity;
import com.mellabex.taok.activitys.my.CardOrCouponDetailActivity;
import com.mellabex.taok.activitys.my.CashDetailsActivity;
import com.mellabex.taok.activitys.my.ForgetPayPwdActivity;
import com.mellabex.taok.activitys.my.ModifyPayPwdActivity;
import com.mellabex.taok.activitys.my.ResetPayPwdActivity;
import com.mellabex.taok.activitys.my.SetPayPwdActivity;
import com.mellabex.taok.activitys.my.SettingsActivity;
import com.mellabex.taok.activitys.pay.HistoryPayCountActivity;
import com.mellabex.taok.activitys.pay.MyBankCardsActivity;
import com.mellabex.taok.activitys.pay.ReservationActivity;
import com.mellabex.taok.bean.ReserveInfo;
import com.mellabex.taok.activitys.pay.VertifyTelActivity;
import com.mellabex.taok.activitys.pay.WithdrawActivity;
import com.mellabex.taok.activitys.pay.addBankCardActivity;
import com.mellabex.taok.manager.SharePreferenceManager;
import com.mellabex.taok.utils.EncriptUtils;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import org.junit.Test;

/** The My tab's wallet jobs: coupons and cards, balance and withdrawal, bank cards, pay passwords. */
public class MyWalletJobsTest extends MyTabBase {

	/**
	 * The wallet lists sit inside PullToRefreshListView, so rows are read from its inner ListView;
	 * the message test reuses this helper.
	 */
	static ListView list(android.app.Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getListView();
	}

	@Test
	public void couponsAndCardsShowTheirTypeAndDetail() throws Exception {
		MainActivity main = myTab();
		click(main.findViewById(R.id.my_coupon_layout));
		MyCouponsActivity coupons = next(MyCouponsActivity.class);
		ListView couponList = list(coupons, R.id.couponList_listView);
		// Two coupons are expected, the second already used; the first shows value 10 as a coupon
		// of its shop.
		assertTrue(await(() -> couponList.getAdapter() != null && couponList.getAdapter().getCount() == 2));
		assertEquals("10", rowText(couponList, 0, R.id.adapter_mycoupons_value));
		assertEquals("优惠券", rowText(couponList, 0, R.id.adapter_mycoupons_type));
		assertEquals("老王火锅", rowText(couponList, 0, R.id.adapter_mycoupons_shop));
		assertEquals("已使用", rowText(couponList, 1, R.id.adapter_mycoupons_status));
		// clickItem goes through performItemClick, so the list's own item listener opens the
		// detail, which then loads the coupon and shows its number and minimum spend.
		clickItem(couponList, 0);
		CardOrCouponDetailActivity coupon = next(CardOrCouponDetailActivity.class);
		assertTrue(await(() -> "80001001".equals(text(coupon, R.id.number_tv))));
		assertEquals("10", text(coupon, R.id.title_tv));
		assertEquals("满50元可用", text(coupon, R.id.minimum_tv));

		click(main.findViewById(R.id.my_card_layout));
		MyIVCardsActivity cards = next(MyIVCardsActivity.class);
		ListView cardList = list(cards, R.id.cardList_listView);
		// One member card is expected, and its detail is waited on by number before its title is
		// read.
		assertTrue(await(() -> cardList.getAdapter() != null && cardList.getAdapter().getCount() == 1));
		assertEquals("折会员卡", rowText(cardList, 0, R.id.adapter_mycards_type));
		clickItem(cardList, 0);
		CardOrCouponDetailActivity card = next(CardOrCouponDetailActivity.class);
		assertTrue(await(() -> "90003001".equals(text(card, R.id.number_tv))));
		assertEquals("8.8", text(card, R.id.title_tv));
	}

	@Test
	public void withdrawalToAPastAccountLowersTheBalance() throws Exception {
		MainActivity main = myTab();
		click(main.findViewById(R.id.my_cash_layout));
		CashDetailsActivity cash = next(CashDetailsActivity.class);
		ListView history = list(cash, R.id.cash_detail_list);
		assertTrue(await(() -> history.getAdapter() != null));
		// The balance of 88.50 and the latest history row, an 8.50 credit, come from the server
		// once the history adapter is set.
		assertEquals("88.50", text(cash, R.id.total_cash_count_tv));
		assertEquals("分享赚钱：街角咖啡", rowText(history, 0, R.id.cash_detail_title));
		assertEquals("+8.50", rowText(history, 0, R.id.cash_detail_amount));

		rightButton(cash, R.id.cash_details_topBar);
		// The withdraw screen starts only after a reply, so shadowNext is awaited before next()
		// takes it. The past-accounts button likewise shows only once accounts have loaded.
		assertTrue(await(() -> shadowNext(WithdrawActivity.class)));
		WithdrawActivity withdraw = next(WithdrawActivity.class);
		View pick = withdraw.findViewById(R.id.more_pay_account_img);
		assertTrue(await(() -> pick.getVisibility() == View.VISIBLE));
		click(pick);
		HistoryPayCountActivity accounts = next(HistoryPayCountActivity.class);
		ListView accountList = list(accounts, R.id.pay_history_countList);
		assertEquals("alice@example.com", rowText(accountList, 0, R.id.adapter_pay_history_count));
		clickItem(accountList, 0);
		// Picking a past account returns it to the withdraw screen, which fills in the holder name
		// from that account.
		result(withdraw, accounts);
		assertEquals("王小丽", text(withdraw, R.id.pay_account_name_edt));

		EditText amount = (EditText) withdraw.findViewById(R.id.withdraw_cash_edt);
		// 100 is above the 88.50 balance, so it is refused with a toast before any dialog. 8.5
		// then passes and asks for the pay password.
		amount.setText("100");
		click(withdraw.findViewById(R.id.widthdraw_complete));
		assertEquals("提现金额不可超过可用余额", toast());
		amount.setText("8.5");
		click(withdraw.findViewById(R.id.widthdraw_complete));
		payPassword("wrong1");
		assertTrue(await(() -> "支付密码错误".equals(toast())));
		// After the wrong password is refused, pay123 succeeds, and the success dialog shows the
		// amount as 8.50 with two decimals.
		payPassword("pay123");
		assertTrue(await(() -> dialogMessage().startsWith("您已成功转出8.50元到支付宝")));
		click(dialog().findViewById(R.id.dialog_positive_btn));
		// Confirming finishes the withdraw screen. Its result makes the cash screen reload 88.50
		// minus 8.50, shown as 80.00, with the withdrawal now the newest history row.
		result(cash, withdraw);
		assertTrue(await(() -> "80.00".equals(text(cash, R.id.total_cash_count_tv))));
		assertEquals("提现到支付宝 alice@example.com", rowText(history, 0, R.id.cash_detail_title));
	}

	@Test
	public void withdrawalFirstSetsThePayPassword() throws Exception {
		// This member has no pay password, so asking to withdraw first shows a dialog that leads
		// to SetPayPwdActivity.
		MainActivity main = myTab("bob");
		// The login password is seeded in hashed form, and the abc124 typed below is refused
		// against it.
		SharePreferenceManager.putSpreferenceData_String(main, "last_login_password", EncriptUtils.hashPassword("abc123"));
		click(main.findViewById(R.id.my_cash_layout));
		CashDetailsActivity cash = next(CashDetailsActivity.class);
		assertTrue(await(() -> "12.30".equals(text(cash, R.id.total_cash_count_tv))));
		rightButton(cash, R.id.cash_details_topBar);
		assertTrue(await(() -> dialogMessage().startsWith("提现需要设置支付密码")));
		click(dialog().findViewById(R.id.dialog_positive_btn));
		SetPayPwdActivity set = next(SetPayPwdActivity.class);
		((EditText) set.findViewById(R.id.setPayPwd_loginPwd)).setText("abc124");
		((EditText) set.findViewById(R.id.setPayPwd_payPassword)).setText("bob456");
		click(set.findViewById(R.id.setPayPwd_complete));
		// The wrong-login toast is read right after the tap, with no wait.
		assertEquals("登录密码错误", toast());
		((EditText) set.findViewById(R.id.setPayPwd_loginPwd)).setText("abc123");
		click(set.findViewById(R.id.setPayPwd_complete));
		assertTrue(await(set::isFinishing));
		// On success the server holds the new pay password, and the application's flag records
		// that one is set.
		assertEquals("bob456", mServer.member("bob").getString("pay_password"));
		assertTrue(mApp.isPayPasswordSetted);
		result(cash, set);
		// The result leads straight to the withdraw screen, carrying the 12.30 balance as the
		// double 12.3, compared within 0.001.
		assertEquals(12.3, next(WithdrawActivity.class).getIntent().getDoubleExtra("CASH_LEFT", 0), 0.001);
	}

	@Test
	public void payPasswordIsChangedThenResetWithACode() throws Exception {
		MainActivity main = myTab();
		rightButton(main, R.id.my_topBar);
		SettingsActivity settings = next(SettingsActivity.class);
		// The settings row reads as a change entry because this member already has a pay password.
		assertTrue(await(() -> "修改支付密码".equals(text(settings, R.id.settings_payPassword_tv))));
		click(settings.findViewById(R.id.settings_payPassword_layout));
		ModifyPayPwdActivity modify = next(ModifyPayPwdActivity.class);
		((EditText) modify.findViewById(R.id.modifyPayPwd_oldPassword)).setText("pay999");
		((EditText) modify.findViewById(R.id.modifyPayPwd_payPassword)).setText("pay456");
		click(modify.findViewById(R.id.modifyPayPwd_complete));
		// A wrong old pay password is refused only after a wait, so the toast is awaited.
		assertTrue(await(() -> "支付密码错误".equals(toast())));
		((EditText) modify.findViewById(R.id.modifyPayPwd_oldPassword)).setText("pay123");
		click(modify.findViewById(R.id.modifyPayPwd_complete));
		assertTrue(await(modify::isFinishing));
		assertEquals("支付密码修改成功", toast());
		assertEquals("pay456", mServer.member("alice").getString("pay_password"));

		// forgotten: a code to the member's mobile, then a new one
		click(modify.findViewById(R.id.modifyPayPwd_forgetPassword));
		ForgetPayPwdActivity forget = next(ForgetPayPwdActivity.class);
		assertEquals("13800000001", text(forget, R.id.forgetPayPwd_currPhoneNum));
		// Asking for a code makes the server store one for this mobile; prefixing an x gives a
		// code that cannot match it.
		click(forget.findViewById(R.id.forgetPayPwd_smsTest));
		assertTrue(await(() -> mServer.smsCode("13800000001") != null));
		EditText code = (EditText) forget.findViewById(R.id.forgetPayPwd_testCode);
		code.setText("x" + mServer.smsCode("13800000001"));
		click(forget.findViewById(R.id.forgetPayPwd_next));
		assertTrue(await(() -> "验证码错误".equals(toast())));
		code.setText(mServer.smsCode("13800000001"));
		click(forget.findViewById(R.id.forgetPayPwd_next));
		// The reset screen starts only once the code is accepted, so its start is awaited with
		// shadowNext.
		assertTrue(await(() -> shadowNext(ResetPayPwdActivity.class)));
		ResetPayPwdActivity reset = next(ResetPayPwdActivity.class);
		((EditText) reset.findViewById(R.id.resetPayPwd_payPassword)).setText("pay789");
		click(reset.findViewById(R.id.resetPayPwd_complete));
		assertTrue(await(() -> "支付密码修改成功".equals(toast())));
		assertEquals("pay789", mServer.member("alice").getString("pay_password"));
		// After the reset, settings is started with FLAG_ACTIVITY_CLEAR_TOP, so the password
		// screens stacked above it are cleared.
		assertTrue((next(SettingsActivity.class).getIntent().getFlags() & android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void bankCardsAreListedDefaultedDeletedAndAdded() throws Exception {
		rightButton(myTab(), R.id.my_topBar);
		click(next(SettingsActivity.class).findViewById(R.id.settings_bankCards_layout));
		MyBankCardsActivity cards = next(MyBankCardsActivity.class);
		ListView list = (ListView) cards.findViewById(R.id.myBankCards_listview);
		assertTrue(await(() -> list.getAdapter() != null));
		// Two cards are listed; the second, card 602, is the one made default below.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("招商银行", rowText(list, 1, R.id.adapter_bankcard_card));
		// each row's swipe menu: 设为默认, 删除
		click(((ViewGroup) ((ViewGroup) row(list, 1)).getChildAt(1)).getChildAt(0));
		// The swipe menu is the row's second child, holding set-default first and delete second;
		// set-default on card 602 is written to the server.
		assertTrue(await(() -> mServer.row("bank_cards", "bankcard_id", "602").optInt("default") == 1));
		// Delete asks for confirmation, and afterwards card 601 is gone from both the list and the
		// server.
		click(((ViewGroup) ((ViewGroup) row(list, 0)).getChildAt(1)).getChildAt(1));
		click(dialog().findViewById(R.id.dialog_positive_btn));
		assertTrue(await(() -> list.getAdapter().getCount() == 1));
		assertEquals(null, mServer.row("bank_cards", "bankcard_id", "601"));

		// adding one: pay password, card number, holder and phone, then a code
		rightButton(cards, R.id.myBankCards_topBar);
		// Adding a card first asks for the pay password. pay124 is refused with a toast, so the
		// top-bar button is tapped again before pay123 is accepted.
		payPassword("pay124");
		assertTrue(await(() -> "请输入正确的支付密码".equals(toast())));
		rightButton(cards, R.id.myBankCards_topBar);
		payPassword("pay123");
		assertTrue(await(() -> shadowNext(addBankCardActivity.class)));
		addBankCardActivity add = next(addBankCardActivity.class);
		((EditText) add.findViewById(R.id.addBankCard_bankcardID)).setText("6222020000009999");
		click(add.findViewById(R.id.addBankCard_complete));
		// The card number leads to ReservationActivity, prefilled with the member's real name,
		// which is edited below.
		ReservationActivity reservation = next(ReservationActivity.class);
		assertEquals("王小丽", text(reservation, R.id.reservation_Name));
		((EditText) reservation.findViewById(R.id.reservation_Name)).setText("王丽");
		((EditText) reservation.findViewById(R.id.reservation_tel)).setText("13800000001");
		click(reservation.findViewById(R.id.reservation_complete));
		// Confirming sends the reservation, with the edited name, to VertifyTelActivity as a
		// ReserveInfo parcel.
		click(dialog().findViewById(R.id.dialog_positive_btn));
		VertifyTelActivity verify = next(VertifyTelActivity.class);
		assertEquals("王丽", ((ReserveInfo) verify.getIntent().getParcelableExtra("ReserveInfo")).getTrueName());
		click(verify.findViewById(R.id.verTel_smsTest));
		assertTrue(await(() -> mServer.smsCode("13800000001") != null));
		((EditText) verify.findViewById(R.id.verTel_testCode)).setText("x");
		// A one-character code is refused. The server's stored code then completes the flow, and
		// the card exists on the server under its number.
		click(verify.findViewById(R.id.verTel_complete));
		assertTrue(await(() -> "验证码错误".equals(toast())));
		((EditText) verify.findViewById(R.id.verTel_testCode)).setText(mServer.smsCode("13800000001"));
		click(verify.findViewById(R.id.verTel_complete));
		assertTrue(await(() -> mServer.row("bank_cards", "card_no", "6222020000009999") != null));
	}

	/** Whether the next started activity is of this class, without taking it. */
	private static boolean shadowNext(Class<?> cls) {
		android.content.Intent intent = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.peekNextStartedActivity();
		// peekNextStartedActivity leaves the intent queued, so next() can still take the same
		// screen. The match is on the component's class name and is false when nothing has
		// started.
		return intent != null && cls.getName().equals(intent.getComponent().getClassName());
	}
}
