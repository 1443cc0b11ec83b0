/*
 * Drives the Money tab end to end against the server in mServer: each test seeds or edits its
 * tables, starts a screen, acts through clicks, touch events and editor actions, then waits until
 * views, toasts, started intents or server rows reach the expected state. The helpers at the end
 * carry the shared mechanics: rows and texts flatten a list into one string of visible texts per
 * row, shown reads views from the latest showing dialog, openFromFeed reaches a detail screen from
 * the feed, and pullDown and tap imitate finger gestures.
 */
package com.mellabex.taok;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.main.MyCouponsActivity;
import com.mellabex.taok.activitys.main.MyIVCardsActivity;
import com.mellabex.taok.activitys.money.CashDetailVActivity;
import com.mellabex.taok.activitys.money.CommunityMapActivity;
import com.mellabex.taok.activitys.money.ImagePreViewActivity;
import com.mellabex.taok.activitys.money.ImagesPreViewPagerActivity;
import com.mellabex.taok.activitys.money.MoneySearchActivity;
import com.mellabex.taok.activitys.money.PrefDetailVActivity;
import com.mellabex.taok.manager.SharePreferenceManager;
import com.mellabex.taok.widgets.layout.FlowLayout;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.AutoCompleteSearchView;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The Money tab's jobs as a user runs them: the feed, search, the cash, coupon and card offer details (collect,
 * share and get paid, call the shop), the image previews and the community map.
 */
public class MoneyJobsTest extends AppTest {

	@Test
	public void feedLoadsPagesRefreshesAndOpensDetails() throws Exception {
		// Ten more open offers join the seeded ones; the counts below expect fifteen in all,
		// served as a page of ten and then a page of five.
		addOffers(mServer, 10, "咖啡续杯");
		MainActivity main = start(MainActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.money_list);
		ListView list = pull.getListView();
		// the header and the first page of ten
		assertTrue(await(() -> rows(list).size() == 11));
		// Row 0 is the header, so row 1 is the first offer, the one whose click later carries ID
		// 11.
		assertTrue(rows(list).get(1).contains("分享街角咖啡，赚现金"));
		assertTrue(rows(list).get(1).contains("分享得0.50元现金"));
		// Rows 4 and 5 cover the two other states an offer can show: one that opens later with a
		// countdown, and one with nothing left to take.
		assertTrue(rows(list).get(4).contains("2小时0分后开抢"));
		assertTrue(rows(list).get(5).contains("已抢完"));
		// the carousel and the "today" strip of the header
		GridView today = (GridView) list.findViewById(R.id.mHorizontalScrollGridView);
		assertEquals(2, today.getAdapter().getCount());

		// The second page appends five rows, so 11 plus 5 gives 16, and the last row is the tenth
		// added offer, 咖啡续杯9.
		swipeToEnd(pull);
		assertTrue(await(() -> rows(list).size() == 16));
		assertTrue(rows(list).get(15).contains("咖啡续杯9"));

		// Renaming the first offer on the server shows that a pull-down reloads from the server
		// and goes back to the first page of 11 rows.
		mServer.table("offers").get(0).put("title", "街角咖啡新品分享");
		pullDown(pull);
		assertTrue(await(() -> rows(list).size() == 11 && rows(list).get(1).contains("街角咖啡新品分享")));

		// Positions count the header; the cash offer opens CashDetailVActivity with only its ID,
		// while the card at position 3 opens PrefDetailVActivity with Type 3.
		list.performItemClick(null, 1, 0);
		Intent cash = awaitNextIntent();
		assertEquals(CashDetailVActivity.class.getName(), cash.getComponent().getClassName());
		assertEquals("11", cash.getStringExtra("ID"));
		list.performItemClick(null, 3, 0);
		Intent card = awaitNextIntent();
		assertEquals(PrefDetailVActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("13", card.getStringExtra("ID"));
		assertEquals(3, card.getIntExtra("Type", 0));
		// The today strip is its own GridView, so its position 0 is not shifted by the header; it
		// opens the coupon with Type 2.
		today.performItemClick(null, 0, 0);
		Intent coupon = awaitNextIntent();
		assertEquals("12", coupon.getStringExtra("ID"));
		assertEquals(2, coupon.getIntExtra("Type", 0));
	}

	@Test
	public void searchByChipAndTextPagesAndSavesKeys() throws Exception {
		// Twelve added titles hold 咖啡; with the two seeded matches the counts below imply, a
		// search gives fourteen results, a page of ten and then one of four.
		addOffers(mServer, 12, "咖啡续杯");
		MainActivity main = start(MainActivity.class);
		click(((TopBar) main.findViewById(R.id.money_topBar)).getRightButton());
		MoneySearchActivity search = next(MoneySearchActivity.class);
		FlowLayout chips = (FlowLayout) search.findViewById(R.id.money_search_grids);
		assertTrue(await(() -> chips.getChildCount() == 3));
		PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.money_search_result);
		ListView list = pull.getListView();

		// A chip search lists two rows, the second with ID 14; it is not saved as a key, since the
		// stored value checked later holds only typed keys.
		click(chipNamed(chips, "火锅"));
		assertTrue(await(() -> list.getAdapter() != null && rows(list).size() == 2));
		assertTrue(rows(list).get(0).contains("老王火锅10元代金券"));
		list.performItemClick(null, 1, 0);
		assertEquals("14", awaitNextIntent().getStringExtra("ID"));

		AutoCompleteSearchView box = (AutoCompleteSearchView) search.findViewById(R.id.money_search_searchView);
		box.setText("");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle(500);
		assertEquals("an empty keyword searches nothing", 2, rows(list).size());

		box.setText("咖啡");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(await(() -> rows(list).size() == 10));
		swipeToEnd(pull);
		assertTrue(await(() -> rows(list).size() == 14));
		// This swipe finds no further page, so settle waits 300 ms only to show the count stays at
		// 14.
		swipeToEnd(pull);
		settle(300);
		assertEquals("the last page asks for no more", 14, rows(list).size());

		// A key with no match empties the list and shows a toast, yet is still saved; saved keys
		// are joined with '-' in the order they were searched.
		box.setText("没有的店");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(await(() -> "没有搜索到结果".equals(toast())));
		assertEquals(0, rows(list).size());
		assertEquals("咖啡-没有的店", SharePreferenceManager.getSpreferenceData_String(search, "MoneySearchAutoCompleData"));
		// a key that is only part of a stored one is still kept
		box.setText("咖");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("咖啡-没有的店-咖", SharePreferenceManager.getSpreferenceData_String(search, "MoneySearchAutoCompleData"));
	}

	@Test
	public void cashDetailCollectsSharesOncePaysAndCalls() throws Exception {
		// alice's seeded data already has shop 1 collected, so the label first reads 取消收藏.
		loginAs("alice");
		CashDetailVActivity detail = openFromFeed(1, CashDetailVActivity.class);
		TextView shopName = (TextView) detail.findViewById(R.id.crash_detail_shopName);
		TextView collect = (TextView) detail.findViewById(R.id.crash_detail_collect);
		TextView shareDown = (TextView) detail.findViewById(R.id.crash_detail_share_down);
		assertTrue(await(() -> "取消收藏".equals(collect.getText().toString())));
		assertEquals("街角咖啡", shopName.getText().toString());
		assertTrue(await(() -> "分享 +0.50元".equals(shareDown.getText().toString())));

		// Each press toggles the collect: the first removes alice's row from collects, the second
		// adds one back for business 1.
		click(detail.findViewById(R.id.crash_detail_collect_layout));
		assertTrue(await(() -> "收藏店铺".equals(collect.getText().toString())));
		assertEquals("取消收藏", toast());
		assertNull(mServer.row("collects", "member_id", "1"));
		click(detail.findViewById(R.id.crash_detail_collect_layout));
		assertTrue(await(() -> "取消收藏".equals(collect.getText().toString())));
		assertEquals("收藏成功", toast());
		assertEquals("1", mServer.row("collects", "member_id", "1").getString("business_id"));

		// The first share pays the 0.50 reward and the share label drops its reward text; the
		// second, on another platform, gets the failure dialog and leaves the balance at 89.0.
		share(detail, R.id.crash_detail_share_layout, R.id.dialog_share_select_weixin);
		assertTrue(await(() -> shown(R.id.dialog_share_succeed_money) != null));
		assertEquals("0.50", ((TextView) shown(R.id.dialog_share_succeed_money)).getText().toString());
		assertEquals(89.0, mServer.member("alice").getDouble("cash_left"), 0.001);
		assertEquals("分享", shareDown.getText().toString());
		// a second share earns nothing
		share(detail, R.id.crash_detail_share_layout, R.id.dialog_share_select_sina);
		assertTrue(await(() -> shown(R.id.dialog_share_failed_more) != null));
		assertEquals(89.0, mServer.member("alice").getDouble("cash_left"), 0.001);

		// Calling asks for confirmation in a dialog first, then fires ACTION_DIAL with the shop's
		// number.
		click(detail.findViewById(R.id.crash_detail_call));
		click(shown(R.id.dialog_call_yes));
		Intent dial = awaitNextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-62000001", dial.getDataString());
	}

	@Test
	public void couponAndCardSharedShowUpInMyCouponsAndCards() throws Exception {
		loginAs("bob");
		// bob shares the coupon (row 2) and the card (row 3); each share should put the item in
		// his own lists, checked at the end.
		PrefDetailVActivity coupon = openFromFeed(2, PrefDetailVActivity.class);
		TextView shareDown = (TextView) coupon.findViewById(R.id.vr_detail_share_down);
		assertTrue(await(() -> "分享 +10元优惠券".equals(shareDown.getText().toString())));
		share(coupon, R.id.vr_detail_share_layout, R.id.dialog_share_select_qq);
		assertTrue(await(() -> shown(R.id.dialog_share_succeed_unit) != null));
		assertEquals("元优惠券", ((TextView) shown(R.id.dialog_share_succeed_unit)).getText().toString());

		PrefDetailVActivity card = openFromFeed(3, PrefDetailVActivity.class);
		TextView cardDown = (TextView) card.findViewById(R.id.vr_detail_share_down);
		assertTrue(await(() -> "分享 +8.8折会员卡".equals(cardDown.getText().toString())));
		share(card, R.id.vr_detail_share_layout, R.id.dialog_share_select_sina);
		assertTrue(await(() -> mServer.row("cards", "member_id", "2") != null));

		// The FROM extra opens the lists as the My tab does; two coupon rows mean the one bob
		// already held plus the one just shared.
		ListView coupons = ((PullToRefreshListView) start(MyCouponsActivity.class,
				new Intent(mApp, MyCouponsActivity.class).putExtra("FROM", "FromMyFragment"))
				.findViewById(R.id.couponList_listView)).getListView();
		// bob held one coupon before
		assertTrue(await(() -> rows(coupons).size() == 2));
		ListView cards = ((PullToRefreshListView) start(MyIVCardsActivity.class,
				new Intent(mApp, MyIVCardsActivity.class).putExtra("FROM", "FromMyFragment"))
				.findViewById(R.id.cardList_listView)).getListView();
		assertTrue(await(() -> rows(cards).stream().anyMatch(r -> r.contains("星光影城"))));
	}

	@Test
	public void previewsOpenPageAndCloseOnTap() throws Exception {
		// No login is needed to open a detail and its pictures.
		CashDetailVActivity detail = openFromFeed(1, CashDetailVActivity.class);
		GridView strip = (GridView) detail.findViewById(R.id.cash_detail_desc_images)
				.findViewById(R.id.mHorizontalScrollGridView);
		assertTrue(await(() -> strip.getAdapter() != null && strip.getAdapter().getCount() == 2));

		// The main picture opens a single preview whose "url" extra holds its address; one tap
		// finishes it.
		click(detail.findViewById(R.id.crash_detail_netImageView));
		ImagePreViewActivity one = next(ImagePreViewActivity.class);
		assertEquals("http://m.service-host.example/img/offer11.png", one.getIntent().getStringExtra("url"));
		tap(one.findViewById(R.id.preview_photodrawee));
		assertTrue(one.isFinishing());

		// The second strip image opens the pager on page 2 of 2; the indicator follows the current
		// page, so moving to item 0 shows 1/2.
		strip.performItemClick(null, 1, 0);
		ImagesPreViewPagerActivity pager = next(ImagesPreViewPagerActivity.class);
		TextView indicator = (TextView) pager.findViewById(R.id.preViewPager_indicator);
		assertEquals("2/2", indicator.getText().toString());
		ViewPager vp = (ViewPager) pager.findViewById(R.id.preViewPager_viewpager);
		vp.setCurrentItem(0, false);
		idle();
		assertEquals("1/2", indicator.getText().toString());
		tap(vp.getChildAt(0));
		assertTrue(pager.isFinishing());
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-xhdpi")
	public void communityTagOpensMapWithShopList() throws Exception {
		CashDetailVActivity detail = openFromFeed(1, CashDetailVActivity.class);
		assertTrue(await(() -> detail.findViewById(R.id.crash_detail_shopTab) != null
				&& "中关村社区".equals(((TextView) detail.findViewById(R.id.crash_detail_shopTab)).getText().toString())));
		TextView tag = (TextView) detail.findViewById(R.id.crash_detail_shopTab);
		click(tag);
		// The map screen is built through a controller rather than start, so the test can later
		// pause, stop and destroy it.
		ActivityController<CommunityMapActivity> screen = Robolectric.buildActivity(CommunityMapActivity.class,
				awaitNextIntent()).setup();
		CommunityMapActivity map = screen.get();
		StringBuilder title = new StringBuilder();
		texts(map.findViewById(R.id.comMap_topBar), title);
		assertTrue(title.toString().contains("中关村社区"));
		AMap aMap = ((MapView) map.findViewById(R.id.comMap_mapView)).getMap();
		// The map and the toggle's popup are checked against the seeded shops: six markers, the
		// camera on latitude 36.27, and seven list rows, the first 联动店1.
		assertEquals(6, aMap.getMapScreenMarkers().size());
		assertEquals(36.27, aMap.getCameraPosition().target.latitude, 1e-6);
		click(map.findViewById(R.id.comMap_toggle));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView shops = ((PullToRefreshListView) popup.getContentView().findViewById(R.id.map_pop_listv)).getListView();
		assertEquals(7, rows(shops).size());
		assertTrue(rows(shops).get(0).contains("联动店1"));
		// leaving the map stops AMap's threads, so none runs on into the next test
		popup.dismiss();
		screen.pause().stop().destroy();
	}

	// ---- helpers

	/** Opens the feed's row (1-based, after the header) and the detail screen it starts, once its pages are there. */
	private <T extends Activity> T openFromFeed(int row, Class<T> cls) {
		// Each call starts a fresh MainActivity, so the feed loads anew; waiting for more than row
		// rows ensures the clicked position exists.
		MainActivity main = start(MainActivity.class);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.money_list)).getListView();
		assertTrue(await(() -> rows(list).size() > row));
		list.performItemClick(null, row, 0);
		T detail = next(cls);
		// The two detail screens name their pagers differently; a pager with a child is taken as
		// the detail having loaded.
		int pager = detail instanceof CashDetailVActivity ? R.id.cash_detail_viewpager : R.id.pref_detail_viewpager;
		assertTrue(await(() -> ((ViewGroup) detail.findViewById(pager)).getChildCount() > 0));
		return detail;
	}

	/** Presses the share button, then the platform in the share dialog; the share stand-in answers on the looper. */
	private static void share(Activity detail, int button, int platform) {
		// The share dialog opened by the first click must be showing for shown to find the
		// platform button; idle then lets the share's answer run.
		click(detail.findViewById(button));
		click(shown(platform));
		idle();
	}

	/** The view with this id in the latest dialog shown, if it is showing. */
	static View shown(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null both when no dialog was shown and after it is dismissed, so await(() -> shown(id)
		// != null) keeps polling until a dialog holding that id is up.
		return d != null && d.isShowing() ? d.findViewById(id) : null;
	}

	/** Each row's texts as the list shows them (header rows included). */
	static List<String> rows(ListView list) {
		// Each row is built fresh with getView(i, null, list), so the strings do not depend on
		// which rows are on screen; a null adapter gives an empty list.
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			texts(adapter.getView(i, null, list), sb);
			out.add(sb.toString());
		}
		return out;
	}

	static void texts(View v, StringBuilder sb) {
		// Depth-first walk appending each visible TextView's text and a '|'; a group that is not
		// VISIBLE is skipped with all its children, so a row showing "A" and "B" gives "A|B|".
		// Buttons and edit fields are TextViews, so their text counts too.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/**
	 * Each chip is cast to TextView and its whole text compared; with no match the AssertionError
	 * names the missing chip.
	 */
	private static View chipNamed(ViewGroup chips, String name) {
		for (int i = 0; i < chips.getChildCount(); i++) {
			if (((TextView) chips.getChildAt(i)).getText().toString().equals(name)) {
				return chips.getChildAt(i);
			}
		}
		throw new AssertionError("no chip " + name);
	}

	/** Adds open cash offers of shop 1 named prefix0, prefix1...: enough for more pages. */
	static void addOffers(StubServer server, int n, String prefix) throws Exception {
		// act_id runs up from 900, so n of 10 gives 900 to 909; starts_in 0 opens each now, and
		// the empty images array leaves them without pictures.
		for (int i = 0; i < n; i++) {
			server.table("offers").add(new JSONObject().put("act_id", String.valueOf(900 + i)).put("type", 1)
					.put("business_id", "1").put("title", prefix + i).put("img", "x.png").put("reward", "0.10")
					.put("total", 10).put("starts_in", 0).put("images", new JSONArray()).put("shared", new JSONArray()));
		}
	}


	/** Pulls the list down from its top far enough to refresh, and lets go. */
	static void pullDown(PullToRefreshListView pull) {
		// The list is scrolled to row 0 first, because a pull only refreshes from the top; the
		// drag then goes from y 10 to 1500 in two moves before lifting, and the last idle lets the
		// reload run.
		pull.getListView().setSelection(0);
		idle();
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 1500, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 1500, 0));
		idle();
	}

	/** Lets the screen run for ms, for a check that nothing comes. */
	static void settle(long ms) {
		// Uses the wall clock and leans on await to poll until the end time has passed; its result
		// is ignored, since only the wait matters.
		long end = System.currentTimeMillis() + ms;
		await(() -> System.currentTimeMillis() > end);
	}

	/** A single tap, confirmed once the double-tap time has passed. */
	static void tap(View v) {
		// Down and up 30 ms apart at (50, 50) make one tap; idling the main looper 500 ms runs
		// past the double-tap timeout so the single-tap handler fires.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
