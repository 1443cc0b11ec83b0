package com.mellabex.taok;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellabex.taok.activitys.main.ForHelpActivity;
import com.mellabex.taok.activitys.my.CardOrCouponDetailActivity;
import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.square.CashSnatchDetailsActivity;
import com.mellabex.taok.activitys.square.InformActivity;
import com.mellabex.taok.activitys.square.PersonalPageActivity;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Square tab's jobs: the feed, post actions, personal pages, reporting a post, cash snatch details. */
public class SquareJobsTest extends AppTest {

	/** Feed, logged out: the carousel and the three posts of three types, newest first, with their benefits. */
	@Test
	public void squareFeed() throws Exception {
		MainActivity main = start(MainActivity.class);
		click(main.findViewById(R.id.main_menu_square));
		ListView list = square(main);
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3));
		assertEquals(1, list.getHeaderViewsCount());
		View help = row(list, 0), card = row(list, 1), coupon = row(list, 2);
		assertEquals("dave", text(help, R.id.name_tv));
		assertEquals("谁知道附近哪家火锅好吃？", text(help, R.id.content_tv));
		assertEquals(View.GONE, help.findViewById(R.id.adapter_personalPage_gridview).getVisibility());
		assertEquals("carol", text(card, R.id.name_tv));
		assertEquals("折会员卡", text(gallery(card, 0), R.id.adapter_per_pref_type));
		assertEquals("9", text(gallery(card, 0), R.id.adapter_per_pref_value));
		assertEquals("bob", text(coupon, R.id.name_tv));
		assertEquals("2024-05-01 18:20", text(coupon, R.id.adapter_personalPage_date));
		assertEquals("20", text(gallery(coupon, 0), R.id.adapter_per_pref_value));
		assertEquals("已被抢", text(gallery(coupon, 1), R.id.adapter_per_pref_status));
		// logged out, nobody's post is "mine": every row shows the menu
		assertEquals(View.VISIBLE, help.findViewById(R.id.adapter_personalPage_menu).getVisibility());

		// alice asks for help: back on the Square tab her post is on top, hers to delete
		loginAs("alice");
		ForHelpActivity ask = start(ForHelpActivity.class);
		((TextView) ask.findViewById(R.id.forHelp_input)).setText("求推荐咖啡店");
		click(((TopBar) ask.findViewById(R.id.forHelp_topBar)).getRightButton());
		assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		MainActivity back = next(MainActivity.class);
		ListView after = square(back);
		assertTrue(await(() -> after.getAdapter() != null && after.getAdapter().getCount() > 4));
		View mine = row(after, 0);
		assertEquals("求推荐咖啡店", text(mine, R.id.content_tv));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.delete_tv).getVisibility());
	}

	/** Post actions as alice: unlike and like a post, take a coupon and a card, delete her own post. */
	@Test
	public void postActions() throws Exception {
		mServer.table("posts").add(0, new JSONObject().put("act_id", "210").put("member_id", "1").put("type", 3)
				.put("content", "我的求助").put("add_time", "2024-05-05 08:00").put("likes", new JSONArray()));
		loginAs("alice");
		MainActivity main = start(MainActivity.class);
		click(main.findViewById(R.id.main_menu_square));
		ListView list = square(main);
		assertTrue(await(() -> list.getAdapter() != null && list.getChildCount() > 2));
		JSONArray likes = mServer.row("posts", "act_id", "203").getJSONArray("likes");

		// dave's post is liked by alice: the menu offers to unlike it, then to like it again
		PopupWindow menu = menu(list, 1);
		TextView fav = (TextView) menu.getContentView().findViewById(R.id.popup_personal_page_fav);
		assertEquals("厌烦", fav.getText().toString());
		click(fav);
		assertTrue(await(() -> "喜欢".equals(fav.getText().toString())));
		assertEquals(0, likes.length());
		menu(list, 1);
		assertEquals("喜欢", fav.getText().toString());
		click(fav);
		assertTrue(await(() -> "厌烦".equals(fav.getText().toString())));
		assertEquals("1", likes.getString(0));

		// carol's card and bob's coupon: each is taken and then held by alice
		click(gallery(row(list, 2), 0));
		assertTrue(await(() -> "查看会员卡".equals(dialogText(R.id.dialog_detail_btn))));
		assertEquals("1", mServer.row("cards", "card_id", "302").getString("member_id"));
		ShadowDialog.getLatestDialog().dismiss();
		later();
		click(gallery(row(list, 3), 0));
		assertTrue(await(() -> "查看优惠券".equals(dialogText(R.id.dialog_detail_btn))));
		assertEquals("老王火锅20元代金券", dialogText(R.id.dialog_content_tv));
		assertEquals("1", mServer.row("coupons", "coupon_id", "104").getString("member_id"));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_detail_btn));
		CardOrCouponDetailActivity held = next(CardOrCouponDetailActivity.class);
		assertEquals(1, held.getIntent().getIntExtra("FROM", 0));
		assertEquals("104", held.getIntent().getStringExtra("ID"));
		assertTrue(await(() -> "满100元可用".equals(text(held.getWindow().getDecorView(), R.id.minimum_tv))));
		later();
		assertEquals("已被抢", text(gallery(row(list, 3), 0), R.id.adapter_per_pref_status));

		// her own post has delete instead of the menu; confirming removes it
		View mine = row(list, 0);
		assertEquals(View.GONE, mine.findViewById(R.id.adapter_personalPage_menu).getVisibility());
		click(mine.findViewById(R.id.delete_tv));
		assertEquals("确定删除本条信息？", dialogText(R.id.dialog_message));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn));
		assertTrue(await(() -> mServer.row("posts", "act_id", "210") == null));
		assertTrue(await(() -> "dave".equals(text(row(list, 0), R.id.name_tv))));
	}

	/** Personal page from a feed row: bob's profile and posts; alice deletes him as a friend, then asks to add him again. */
	@Test
	public void personalPage() throws Exception {
		loginAs("alice");
		MainActivity main = start(MainActivity.class);
		click(main.findViewById(R.id.main_menu_square));
		ListView feed = square(main);
		assertTrue(await(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 3));
		click(row(feed, 2).findViewById(R.id.avatar_img));
		PersonalPageActivity page = next(PersonalPageActivity.class);
		assertEquals("2", page.getIntent().getStringExtra("ID"));
		TextView add = page.findViewById(R.id.personalPage_add);
		View shown = page.getWindow().getDecorView();
		assertTrue(await(() -> "删除好友".equals(add.getText().toString()) && "伙计".equals(text(shown, R.id.personalPage_tag))));
		assertEquals(View.VISIBLE, page.findViewById(R.id.personalPage_opera).getVisibility());
		assertEquals("爱吃火锅", text(shown, R.id.personalPage_content));
		assertTrue(text(shown, R.id.personalPage_crash).contains("12.3"));
		ListView posts = ((PullToRefreshListView) page.findViewById(R.id.personalPage_listview)).getListView();
		assertTrue(await(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 1));
		assertEquals("火锅券两张，快来抢", text(row(posts, 0), R.id.adapter_personalPage_content));

		click(add);
		assertEquals("确定删除？", dialogText(R.id.dialog_message));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn));
		assertTrue(await(() -> "删除成功".equals(toast())));
		assertEquals("+加好友", add.getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.personalPage_opera).getVisibility());
		assertEquals(1, mServer.table("friends").size());

		// bob verifies requests: the remark reaches him in a message
		click(add);
		Dialog ask = ShadowDialog.getLatestDialog();
		((TextView) ask.findViewById(R.id.dialog_input_edt)).setText("我是alice");
		click(ask.findViewById(R.id.dialog_positive_btn));
		assertTrue(await(() -> "发送成功，等待对方验证".equals(toast())));
		JSONObject msg = mServer.table("messages").get(0);
		assertEquals("2", msg.getString("member_id"));
		assertEquals("我是alice", msg.getString("remark"));
	}

	/** Report a post from its menu: a reason must be picked; the report reaches the server and the screen closes. */
	@Test
	public void reportPost() throws Exception {
		loginAs("alice");
		MainActivity main = start(MainActivity.class);
		click(main.findViewById(R.id.main_menu_square));
		ListView list = square(main);
		assertTrue(await(() -> list.getAdapter() != null && list.getChildCount() > 2));
		click(menu(list, 0).getContentView().findViewById(R.id.popup_personal_page_report));
		InformActivity inform = next(InformActivity.class);
		assertEquals("203", inform.getIntent().getStringExtra("ID"));

		click(inform.findViewById(R.id.inform_button));
		assertEquals("请选择举报原因", toast());
		assertTrue(mServer.table("accusations").isEmpty());

		click(inform.findViewById(R.id.inform_reason_2));
		click(inform.findViewById(R.id.inform_button));
		assertTrue(await(() -> "提交成功！感谢您的反馈".equals(toast())));
		JSONObject report = mServer.table("accusations").get(0);
		assertEquals("203", report.getString("act_id"));
		assertEquals("the second reason is sent as its place, 1", "1", report.getString("type"));
		assertEquals("1", report.getString("member_id"));
		assertTrue(await(inform::isFinishing));
	}

	/** Cash snatch details, from a cash post's cash area: who took the cash, refreshed and paged. */
	@Test
	public void cashSnatchDetails() throws Exception {
		mServer.table("posts").add(0, new JSONObject().put("act_id", "211").put("member_id", "2").put("type", 4)
				.put("content", "发现金啦").put("add_time", "2024-05-06 08:00").put("likes", new JSONArray()));
		MainActivity main = start(MainActivity.class);
		click(main.findViewById(R.id.main_menu_square));
		ListView feed = square(main);
		assertTrue(await(() -> feed.getAdapter() != null && feed.getChildCount() > 1));
		click(shown(feed, 0).findViewById(R.id.adapter_personalPage_crashLayout));
		CashSnatchDetailsActivity details = next(CashSnatchDetailsActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) details.findViewById(R.id.cash_snatch_list);
		ListView list = pull.getListView();
		assertEquals(10, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("小珍珠", text(first, R.id.name_tv));
		assertEquals("1.84元", text(first, R.id.money_tv));
		assertEquals("06-10 10:16", text(first, R.id.date_tv));
		SquareRulesTest.swipeUp(pull);
		assertEquals(20, list.getAdapter().getCount());
		SquareRulesTest.pullDown(pull);
		assertEquals(10, list.getAdapter().getCount());
	}

	// ---- helpers

	/** Opens the "more" menu of shown row i. */
	static PopupWindow menu(ListView list, int i) {
		click(shown(list, i).findViewById(R.id.adapter_personalPage_menu));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/** Lets the app's short delays pass (the main looper's clock stands still between idles). */
	static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The text of a view in the latest dialog, or null. */
	static String dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView v = d == null || !d.isShowing() ? null : (TextView) d.findViewById(id);
		return v == null ? null : v.getText().toString();
	}

	static ListView square(MainActivity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.square_list)).getListView();
	}

	/** Data row i of a list, bound afresh (header rows skipped). */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** The shown row i of a list (it must be on screen). */
	static View shown(ListView list, int i) {
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	static View gallery(View row, int i) {
		return ((ViewGroup) ((ViewGroup) row.findViewById(R.id.adapter_personalPage_gridview)).getChildAt(0)).getChildAt(i);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
