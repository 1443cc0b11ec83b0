/*
 * Checks the refusals behind the login, registration, password-reset and welfare screens: local
 * input checks, server rejections, and caps or balance limits. Each case asserts the toast or
 * dialog text shown, and where it matters it also asserts that nothing went further: no next
 * intent, no new server record, an unchanged balance or password. Screens that need extras are
 * opened with intents built by hand, so one step can be tested alone. Several helpers come from
 * LoginJobsTest and MainMenuJobsTest.
 */
package com.mellabex.taok;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mellabex.taok.activitys.log.FindPassword2Activity;
import com.mellabex.taok.activitys.log.FindPasswordActivity;
import com.mellabex.taok.activitys.log.LoginActivity;
import com.mellabex.taok.activitys.log.RegisterActivity;
import com.mellabex.taok.activitys.log.RegisterInfoActivity;
import com.mellabex.taok.activitys.log.ScalCropActivity;
import com.mellabex.taok.activitys.log.SetPasswordActivity;
import com.mellabex.taok.activitys.log.SetPersonalInfoActivity;
import com.mellabex.taok.activitys.log.SetPhoneNumActivity;
import com.mellabex.taok.activitys.main.ForHelpActivity;
import com.mellabex.taok.activitys.main.HairWalfareActivity;
import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.main.MyCouponsActivity;
import com.mellabex.taok.activitys.main.PostCouponActivity;
import com.mellabex.taok.activitys.main.PostCrashActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.fragments.SquareFragment;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The input checks and error answers the login, registration and welfare jobs rest on. */
public class LoginRulesTest extends AppTest {


	/** Login: malformed user or password is refused before sending; a wrong password is the server's; cancelling keeps the tab. */
	@Test
	public void loginChecks() {
		MainActivity main = start(MainActivity.class);
		// Opening the square first makes it the current tab, so cancelling the later login must
		// leave index 1 in place.
		click(main.findViewById(R.id.main_menu_square));
		LoginActivity login = LoginJobsTest.loginFrom(main, R.id.main_menu_my);
		enter(login, "a", "abc123");
		assertEquals("请输入正确的手机号或昵称", toast());
		// A malformed user name is cleared from its field as well as reported.
		assertEquals("", text(login, R.id.login_edit_username));
		enter(login, "alice", "ab");
		assertEquals("请输入正确的密码", toast());
		enter(login, "alice", "wrong99");
		assertTrue(await(() -> "用户名或密码错误".equals(toast())));
		assertFalse(BaseApplication.hasLogined);
		// A server rejection keeps the login screen open for another try.
		assertFalse(login.isFinishing());

		// the user gives up: back on the square, which stays the current tab
		login.finish();
		LoginJobsTest.backTo(main, login);
		assertEquals(1, mApp.currentPageIndex);
		assertTrue(StartJobsTest.tab(main) instanceof SquareFragment);
	}

	/** Registration step 1 checks the mobile, refuses a registered one and a wrong code; step 2 checks in order. */
	@Test
	public void registerChecks() {
		RegisterActivity reg = start(RegisterActivity.class);
		click(reg.findViewById(R.id.register_smsTest));
		assertEquals("手机号码不能为空", toast());
		LoginJobsTest.type(reg, R.id.register_phoneNum, "1380000");
		click(reg.findViewById(R.id.register_voiceTest));
		assertEquals("请输入正确的手机号码", toast());
		LoginJobsTest.type(reg, R.id.register_phoneNum, "13800000001");
		click(reg.findViewById(R.id.register_smsTest));
		assertTrue(await(() -> "该手机号已注册".equals(toast())));
		// A registered number gets no code at all, so the server holds none for it.
		assertNull(mServer.smsCode("13800000001"));

		LoginJobsTest.type(reg, R.id.register_phoneNum, "13900000007");
		click(reg.findViewById(R.id.register_next));
		assertEquals("验证码不能为空", toast());
		LoginJobsTest.type(reg, R.id.register_testCode, "000000");
		click(reg.findViewById(R.id.register_next));
		assertTrue(await(() -> "验证码错误".equals(toast())));
		assertNull(nextIntent());

		// Holds the extras step 1 would pass on, so step 2 runs without an SMS round trip.
		Intent in = new Intent(mApp, RegisterInfoActivity.class).putExtra("FROM", "FROM_REGISTER")
				.putExtra("Mobile", "13900000007").putExtra("VCode", "123456");
		RegisterInfoActivity info = start(RegisterInfoActivity.class, in);
		// Each row is password, nickname and the expected toast, and the rows follow the order of
		// the checks. For example, {"ab","erin"} passes both empty checks and fails the 6-16
		// length rule.
		String[][] steps = {{"", "", "请输入密码"}, {"abc123", "", "请输入昵称"}, {"ab", "erin", "密码可设置为6-16位英文或数字"},
				{"abc123", "e", "昵称限2-10个汉字、英文或数字"}, {"abc123", "erin", "请设置头像"}};
		for (String[] step : steps) {
			LoginJobsTest.type(info, R.id.registerInfo_edit_password, step[0]);
			LoginJobsTest.type(info, R.id.registerInfo_nickName, step[1]);
			click(info.findViewById(R.id.registerInfo_next));
			assertEquals(step[2], toast());
		}
		// None of the rows reaches the server, so no member "erin" is created.
		assertNull(mServer.member("erin"));
	}

	/** Forgotten password: an unregistered mobile and a wrong code are refused; the new password is checked. */
	@Test
	public void findPasswordChecks() throws Exception {
		FindPasswordActivity find = start(FindPasswordActivity.class);
		LoginJobsTest.type(find, R.id.findPassword_phoneNum, "13900000008");
		click(find.findViewById(R.id.findPassword_smsTest));
		assertTrue(await(() -> "该手机号未注册".equals(toast())));
		LoginJobsTest.type(find, R.id.findPassword_phoneNum, "13800000004");
		LoginJobsTest.type(find, R.id.findPassword_testCode, "999999");
		click(find.findViewById(R.id.findPassword_next));
		assertTrue(await(() -> "验证码错误".equals(toast())));
		assertNull(nextIntent());

		// VCode "1" was never issued, so the local password checks pass but the server refuses the
		// reset.
		Intent in = new Intent(mApp, FindPassword2Activity.class).putExtra("Mobile", "13800000004").putExtra("VCode", "1");
		FindPassword2Activity find2 = start(FindPassword2Activity.class, in);
		click(find2.findViewById(R.id.findPassword2_next));
		assertEquals("请输入密码", toast());
		LoginJobsTest.type(find2, R.id.findPassword2_password, "no");
		click(find2.findViewById(R.id.findPassword2_next));
		assertEquals("密码可设置为6-16位英文或数字", toast());
		LoginJobsTest.type(find2, R.id.findPassword2_password, "dave1234");
		click(find2.findViewById(R.id.findPassword2_next));
		assertTrue(await(() -> "验证码错误".equals(toast())));
		// dave's stored password stays "abc123" after the refusal.
		assertEquals("abc123", mServer.member("dave").getString("password"));
	}

	/** Welfare: nothing to give, the post's checks, the picker's 10-coupon cap, too little cash, a long call for help. */
	@Test
	public void welfareChecks() throws Exception {
		loginAs("dave");
		// dave owns no coupons, so choosing the red type stops at once with the nothing-to-give
		// toast.
		HairWalfareActivity empty = start(HairWalfareActivity.class, new Intent(mApp, HairWalfareActivity.class).putExtra("FROM", 0));
		click(empty.findViewById(R.id.welfareType_red));
		assertTrue(await(() -> "当前无可赏赐的优惠券".equals(toast())));

		loginAs("alice");
		// Adds eleven unused coupons to the front of alice's coupons (member "1"), enough to pass
		// the 10-coupon cap.
		for (int i = 0; i < 11; i++) {
			mServer.table("coupons").add(0, new JSONObject().put("coupon_id", "9" + i).put("member_id", "1").put("title", "券" + i)
					.put("business_name", "街角咖啡").put("valid_period", "2030-12-31前有效").put("code_money", 5)
					.put("used", 0).put("expired", 0));
		}
		Intent in = new Intent(mApp, PostCouponActivity.class).putExtra("FROM", 0);
		PostCouponActivity post = start(PostCouponActivity.class, in);
		MainMenuJobsTest.publish(post, R.id.postCoupon_topBar);
		assertEquals("介绍文字不可为空", toast());
		LoginJobsTest.type(post, R.id.postCoupon_editIn, "送券");
		MainMenuJobsTest.publish(post, R.id.postCoupon_topBar);
		assertEquals("至少选择一个优惠券分享", toast());

		click(post.findViewById(R.id.postCoupon_add));
		MyCouponsActivity coupons = start(MyCouponsActivity.class, LoginJobsTest.forResult(post).intent);
		// The first page of the picker shows 10 rows, and all of them are selected.
		ListView list = MainMenuJobsTest.list(coupons, R.id.couponList_listView, 10);
		for (int i = 0; i < 10; i++) {
			MainMenuJobsTest.tap(list, i);
		}
		// Pulling to the end loads more rows, 13 in all, so an eleventh coupon can be tapped and
		// refused.
		swipeToEnd((PullToRefreshListView) coupons.findViewById(R.id.couponList_listView));
		assertTrue(await(() -> list.getAdapter().getCount() == 13));
		MainMenuJobsTest.tap(list, 10);
		assertEquals("单次发布最多可添加10张优惠券", toast());

		// carol has 20.00: a 50.00 reward is refused before the pay password
		loginAs("carol");
		// FROM 1 with ID "1" opens the cash reward form; carol's balance of 20 is below the 50
		// entered next.
		Intent cash = new Intent(mApp, PostCrashActivity.class).putExtra("FROM", 1).putExtra("ID", "1");
		PostCrashActivity crash = start(PostCrashActivity.class, cash);
		click(crash.findViewById(R.id.postCrash_ok));
		assertEquals("金额不可为空", toast());
		LoginJobsTest.type(crash, R.id.postCrash_total, ".");
		click(crash.findViewById(R.id.postCrash_ok));
		assertEquals("金额格式不正确", toast());
		LoginJobsTest.type(crash, R.id.postCrash_total, "50");
		click(crash.findViewById(R.id.postCrash_ok));
		assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		assertEquals("您的余额不足，赶快分享优惠赚取吧！",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		// The balance is still 20, because the dialog comes before any payment.
		assertEquals(20, mServer.member("carol").getDouble("cash_left"), 1e-9);

		ForHelpActivity help = start(ForHelpActivity.class);
		// 101 characters is one over the 100-character limit.
		LoginJobsTest.type(help, R.id.forHelp_input, "求".repeat(101));
		MainMenuJobsTest.publish(help, R.id.forHelp_topBar);
		assertEquals("文字长度不可超过100个字符", toast());
	}

	/** The screens nothing starts open with the extras they read; the personal-info one shows a cropped avatar. */
	@Test
	public void unlinkedScreensOpen() throws Exception {
		assertNotNull(start(ScalCropActivity.class));
		assertEquals(View.VISIBLE, start(SetPasswordActivity.class).findViewById(R.id.setPassword_next).getVisibility());
		assertNotNull(start(SetPhoneNumActivity.class));
		String path = LoginJobsTest.photo().getPath();
		// FROM "Crop" with a PATH makes the screen load that file as its avatar image.
		SetPersonalInfoActivity info = start(SetPersonalInfoActivity.class,
				new Intent(mApp, SetPersonalInfoActivity.class).putExtra("FROM", "Crop").putExtra("PATH", path));
		assertNotNull(((android.widget.ImageView) info.findViewById(R.id.setPersonalInfo_avatar)).getDrawable());
		assertNotNull(start(SetPersonalInfoActivity.class));
	}

	/**
	 * Unlike logIn, this neither asserts the button is enabled nor waits for login, so callers can
	 * check each refusal toast.
	 */
	static void enter(LoginActivity login, String user, String password) {
		LoginJobsTest.type(login, R.id.login_edit_username, user);
		LoginJobsTest.type(login, R.id.login_edit_password, password);
		click(login.findViewById(R.id.login_button));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

}
