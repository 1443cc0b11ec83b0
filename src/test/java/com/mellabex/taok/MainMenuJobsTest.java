package com.mellabex.taok;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.mellabex.taok.activitys.log.LoginActivity;
import com.mellabex.taok.activitys.log.RegisterActivity;
import com.mellabex.taok.activitys.main.ForHelpActivity;
import com.mellabex.taok.activitys.main.HairWalfareActivity;
import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.main.MyCouponsActivity;
import com.mellabex.taok.activitys.main.MyIVCardsActivity;
import com.mellabex.taok.activitys.main.PostCardActivity;
import com.mellabex.taok.activitys.main.PostCouponActivity;
import com.mellabex.taok.activitys.main.PostCrashActivity;
import com.mellabex.taok.activitys.main.WebInfActivity;
import com.mellabex.taok.activitys.my.MyMessageActivity;
import com.mellabex.taok.activitys.my.WebViewActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.widgets.dialog.InputPayPasswordDialog;
import com.mellabex.taok.widgets.dialog.RegisterDialog;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Check-in, ask for help, give welfare, and the web pages. (Crop runs in LoginJobsTest.register.) */
public class MainMenuJobsTest extends AppTest {


	/** Check-in asks for login first and then checks in; a second check-in the same day is refused. */
	@Test
	public void checkIn() throws Exception {
		MainActivity main = start(MainActivity.class);
		menu(main, R.id.center_menu_buttonC);
		ShadowActivity.IntentForResult asked = LoginJobsTest.forResult(main);
		LoginActivity login = start(LoginActivity.class, asked.intent);
		LoginJobsTest.logIn(login, "bob", "abc123");
		LoginJobsTest.backTo(main, login);
		assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof RegisterDialog));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(mServer.member("bob").optString("attend_date").isEmpty());

		menu(main, R.id.center_menu_buttonC);
		assertTrue(await(() -> "今天已经签到过了".equals(toast())));
	}

	/** A call for help is posted to the square, and the app returns to the square tab. */
	@Test
	public void askForHelp() throws Exception {
		loginAs("alice");
		MainActivity main = start(MainActivity.class);
		menu(main, R.id.center_menu_buttonD);
		ForHelpActivity help = next(ForHelpActivity.class);
		publish(help, R.id.forHelp_topBar);
		assertEquals("发布内容不可为空", toast());
		LoginJobsTest.type(help, R.id.forHelp_input, "求推荐附近的修车铺");
		publish(help, R.id.forHelp_topBar);
		assertTrue(await(() -> shadowOf(mApp).peekNextStartedActivity() != null));
		assertBackOnSquare();
		JSONObject post = mServer.row("posts", "content", "求推荐附近的修车铺");
		assertEquals("1", post.getString("member_id"));
		assertEquals(3, post.getInt("type"));
		onSquare("求推荐附近的修车铺");
	}

	/** Publishing coupons and cards to the square: each picked in its list, each post shows on the square. */
	@Test
	public void giveWelfare() throws Exception {
		loginAs("alice");
		MainActivity main = start(MainActivity.class);
		menu(main, R.id.center_menu_buttonA);
		HairWalfareActivity welfare = next(HairWalfareActivity.class);
		assertEquals(View.GONE, welfare.findViewById(R.id.welfareType_crash_layout).getVisibility());

		click(welfare.findViewById(R.id.welfareType_red));
		PostCouponActivity coupon = nextStarted(PostCouponActivity.class);
		click(coupon.findViewById(R.id.postCoupon_add));
		ShadowActivity.IntentForResult pick = LoginJobsTest.forResult(coupon);
		MyCouponsActivity coupons = start(MyCouponsActivity.class, pick.intent);
		ListView list = list(coupons, R.id.couponList_listView, 2);
		tap(list, 1); // expired: not taken
		tap(list, 0);
		click(((TopBar) coupons.findViewById(R.id.couponList_topBar)).getRightButton());
		shadowOf(coupon).receiveResult(pick.intent, Activity.RESULT_OK, parceled(shadowOf(coupons).getResultIntent()));
		assertEquals(1, ((GridView) coupon.findViewById(R.id.postCoupon_couponGrid)).getAdapter().getCount());
		LoginJobsTest.type(coupon, R.id.postCoupon_editIn, "火锅券送给大家");
		publish(coupon, R.id.postCoupon_topBar);
		assertTrue(await(() -> "发布成功".equals(toast())));
		assertEquals("1", mServer.row("posts", "content", "火锅券送给大家").getString("member_id"));
		assertBackOnSquare();

		menu(main, R.id.center_menu_buttonA);
		welfare = next(HairWalfareActivity.class);
		click(welfare.findViewById(R.id.welfareType_card));
		PostCardActivity card = nextStarted(PostCardActivity.class);
		click(card.findViewById(R.id.postCard_add));
		pick = LoginJobsTest.forResult(card);
		MyIVCardsActivity cards = start(MyIVCardsActivity.class, pick.intent);
		tap(list(cards, R.id.cardList_listView, 1), 0);
		click(((TopBar) cards.findViewById(R.id.cardList_topBar)).getRightButton());
		shadowOf(card).receiveResult(pick.intent, Activity.RESULT_OK, parceled(shadowOf(cards).getResultIntent()));
		LoginJobsTest.type(card, R.id.postCard_editIn, "影城会员卡，先到先得");
		ShadowToast.reset(); // the coupon's toast said the same
		publish(card, R.id.postCard_topBar);
		assertTrue(await(() -> "发布成功".equals(toast())));
		assertEquals(2, mServer.row("posts", "content", "影城会员卡，先到先得").getInt("type"));
		assertBackOnSquare();
		onSquare("火锅券送给大家");
	}

	/** Answering bob's request for a reward with cash: amount, pay password; bob is paid and the request settled. */
	@Test
	public void rewardFromMessage() throws Exception {
		loginAs("alice");
		Intent in = new Intent(mApp, HairWalfareActivity.class).putExtra("FROM", 2).putExtra("FRIEND_ID", "2")
				.putExtra("MSG_ID", "402");
		HairWalfareActivity welfare = start(HairWalfareActivity.class, in);
		click(welfare.findViewById(R.id.welfareType_crash));
		PostCrashActivity cash = nextStarted(PostCrashActivity.class);
		LoginJobsTest.type(cash, R.id.postCrash_total, "6");
		click(cash.findViewById(R.id.postCrash_ok));
		assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof InputPayPasswordDialog));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_input_edt)).setText("pay123");
		click(dialog.findViewById(R.id.dialog_positive_btn));
		assertTrue(await(() -> shadowOf(mApp).peekNextStartedActivity() != null));
		assertEquals(MyMessageActivity.class.getName(), awaitNextIntent().getComponent().getClassName());
		assertEquals(18.3, mServer.member("bob").getDouble("cash_left"), 1e-9);
		assertEquals(82.5, mServer.member("alice").getDouble("cash_left"), 1e-9);
		assertNotEquals(0, mServer.row("messages", "message_id", "402").getInt("status"));
	}

	/** About (My tab), service terms (registration) and an ad's page (money banner): URL loaded, title shown. */
	@Test
	public void webPages() throws Exception {
		loginAs("alice");
		MainActivity main = start(MainActivity.class);
		click(main.findViewById(R.id.main_menu_my));
		click(main.findViewById(R.id.my_menu_about));
		WebViewActivity about = next(WebViewActivity.class);
		assertEquals("http://m.app.example/api/system/about", shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
		assertNotNull(StartJobsTest.viewWithText(about.findViewById(R.id.view_topBar), "关于我们"));

		RegisterActivity reg = start(RegisterActivity.class);
		click(reg.findViewById(R.id.register_protocol));
		WebViewActivity terms = next(WebViewActivity.class);
		assertEquals("http://m.shop-service.example/api/system/service",
				shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
		assertNotNull(StartJobsTest.viewWithText(terms.findViewById(R.id.view_topBar), "服务协议"));

		// the money tab's second banner links to a page
		click(main.findViewById(R.id.main_menu_money));
		assertTrue(await(() -> main.findViewById(R.id.mLooperViewPager) != null
				&& ((ViewGroup) main.findViewById(R.id.mLooperViewPager)).getChildCount() > 1));
		ViewGroup banner = (ViewGroup) main.findViewById(R.id.mLooperViewPager);
		Intent page = null;
		for (int i = 0; i < banner.getChildCount() && page == null; i++) {
			click(banner.getChildAt(i));
			Intent opened = awaitNextIntent();
			if (opened != null && opened.getComponent().getClassName().equals(WebInfActivity.class.getName())) {
				page = opened;
			}
		}
		assertNotNull("a banner opens its page", page);
		WebInfActivity web = start(WebInfActivity.class, page);
		assertEquals("http://m.app.example/api/system/about", shadowOf((WebView) web.findViewById(R.id.webInf_webView)).getLastLoadedUrl());
		assertNotNull(StartJobsTest.viewWithText(web.findViewById(R.id.webInf_topBar), "关于我们"));
		// its share button opens the share choices; the third, 朋友圈, posts its share and closes them
		click(((TopBar) web.findViewById(R.id.webInf_topBar)).getRightButton());
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		((GridView) share.findViewById(R.id.mHorizontalScrollGridView)).performItemClick(null, 2, 2);
		assertFalse(share.isShowing());
		assertEquals("posted WEIXIN_CIRCLE share: CircleShareContent", ShadowLog.getLogsForTag("UMSocialService").get(0).msg);
	}

	/** The app went back to MainActivity (clearing the screens above it) on the square tab. */
	static void assertBackOnSquare() {
		Intent home = awaitNextIntent();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(1, BaseApplication.getInstance().currentPageIndex);
	}

	/** Opens the centre menu and taps one of its actions. */
	static void menu(MainActivity main, int action) {
		click(main.findViewById(R.id.main_menu_center));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		click(StartJobsTest.centerMenu(main).findViewById(action));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** The intent as another activity receives it on a device: written to a parcel and read back. */
	static Intent parceled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		copy.setExtrasClassLoader(MainMenuJobsTest.class.getClassLoader());
		return copy;
	}

	static void publish(Activity activity, int topBar) {
		click(((TopBar) activity.findViewById(topBar)).getRightButton());
	}

	/** Waits for the screen the app starts next, which must be of this class, and starts it. */
	static <T extends Activity> T nextStarted(Class<T> cls) {
		assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		return next(cls);
	}

	/** A picker's list once it holds n rows. */
	static ListView list(Activity activity, int id, int n) {
		ListView list = ((PullToRefreshListView) activity.findViewById(id)).getListView();
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == n));
		return list;
	}

	static void tap(ListView list, int position) {
		list.performItemClick(null, position, position);
		idle();
	}

	/** The square tab, as the app shows it next, holds a post with this text. */
	static void onSquare(String content) {
		MainActivity square = start(MainActivity.class);
		assertTrue(await(() -> StartJobsTest.viewWithText(square.findViewById(R.id.square_list), content) != null));
	}
}
