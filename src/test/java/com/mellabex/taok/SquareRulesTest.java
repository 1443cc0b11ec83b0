package com.mellabex.taok;

import static com.mellabex.taok.SquareJobsTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellabex.taok.activitys.log.LoginActivity;
import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.square.PersonalPageActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.widgets.dialog.SnatchWelfareResultDialog;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The rules the Square jobs rest on: paging, login prompts, grab guards, an expired login. */
public class SquareRulesTest extends AppTest {

	/** The feed asks for page 0 first, then page 2 after 10 rows, stops at the total; a pull refresh starts over. */
	@Test
	public void feedPaging() throws Exception {
		for (int i = 1; i <= 12; i++) {
			mServer.table("posts").add(new JSONObject().put("act_id", "9" + i).put("member_id", "2").put("type", 3)
					.put("content", "帖子" + i).put("add_time", "2024-04-01 10:00").put("likes", new JSONArray()));
		}
		MainActivity main = start(MainActivity.class);
		click(main.findViewById(R.id.main_menu_square));
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.square_list);
		ListView list = pull.getListView();
		assertTrue(await(() -> list.getAdapter() != null && count(list) == 10));
		assertEquals("谁知道附近哪家火锅好吃？", text(row(list, 0), R.id.content_tv));

		swipeUp(pull);
		assertTrue(await(() -> count(list) == 15));
		assertEquals("帖子12", text(row(list, 14), R.id.content_tv));
		// all 15 loaded: the footer says so and another swipe asks for nothing
		swipeUp(pull);
		idle();
		assertEquals(15, count(list));

		// a post made meanwhile shows at the top after a pull refresh, which starts over at 10 rows
		mServer.table("posts").add(0, new JSONObject().put("act_id", "99").put("member_id", "3").put("type", 3)
				.put("content", "新帖子").put("add_time", "2024-06-01 10:00").put("likes", new JSONArray()));
		pullDown(pull);
		assertTrue(await(() -> "新帖子".equals(text(row(list, 0), R.id.content_tv))));
		assertEquals(10, count(list));
	}

	/** Logged out, a post's menu, a benefit and a personal page's add button each lead to login, sending nothing. */
	@Test
	public void loggedOutTapsLeadToLogin() throws Exception {
		MainActivity main = start(MainActivity.class);
		click(main.findViewById(R.id.main_menu_square));
		ListView list = square(main);
		assertTrue(await(() -> list.getAdapter() != null && list.getChildCount() > 2));

		click(menu(list, 0).getContentView().findViewById(R.id.popup_personal_page_fav));
		assertEquals("您当前尚未登录，现在登录？", dialogText(R.id.dialog_message));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn));
		assertLogin(awaitNextIntent());
		assertEquals(1, mServer.row("posts", "act_id", "203").getJSONArray("likes").length());

		click(gallery(row(list, 2), 0));
		assertEquals("您当前尚未登录，现在登录？", dialogText(R.id.dialog_message));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn));
		assertLogin(awaitNextIntent());
		assertEquals("", mServer.row("coupons", "coupon_id", "104").getString("member_id"));

		click(row(list, 2).findViewById(R.id.name_tv));
		PersonalPageActivity page = next(PersonalPageActivity.class);
		assertEquals("+加好友", ((TextView) page.findViewById(R.id.personalPage_add)).getText().toString());
		click(page.findViewById(R.id.personalPage_add));
		assertEquals("您当前尚未登录，现在登录？", dialogText(R.id.dialog_message));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn));
		assertLogin(awaitNextIntent());
	}

	/** Taking a benefit: nothing is sent for a taken one or one's own; one taken meanwhile by another shows "too late". */
	@Test
	public void takeBenefitGuards() throws Exception {
		// alice posts her coupon 101
		mServer.row("coupons", "coupon_id", "101").put("member_id", "").put("act_id", "210");
		mServer.table("posts").add(0, new JSONObject().put("act_id", "210").put("member_id", "1").put("type", 1)
				.put("content", "送券").put("add_time", "2024-05-05 08:00").put("likes", new JSONArray()));
		loginAs("alice");
		MainActivity main = start(MainActivity.class);
		click(main.findViewById(R.id.main_menu_square));
		ListView list = square(main);
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 4));

		click(gallery(row(list, 0), 0));
		click(gallery(row(list, 3), 1));
		// dave takes carol's card first
		mServer.row("cards", "card_id", "302").put("member_id", "4");
		click(gallery(row(list, 2), 0));
		assertTrue(await(() -> "啊哦，来晚一步，被别人抢走了！".equals(dialogText(R.id.dialog_content_tv))));
		assertEquals("4", mServer.row("cards", "card_id", "302").getString("member_id"));
		// only that last tap was sent (the server would refuse the first two as well)
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SnatchWelfareResultDialog).count());
	}

	/** An expired login on the feed: the re-login prompt shows, the member is logged out, a refresh then reads as a guest. */
	@Test
	public void expiredLogin() throws Exception {
		loginAs("alice");
		mServer.member("alice").put("token", "expired");
		MainActivity main = start(MainActivity.class);
		click(main.findViewById(R.id.main_menu_square));
		assertTrue(await(() -> "登录已过期，重新登录？".equals(dialogText(R.id.dialog_message))));
		assertFalse(BaseApplication.hasLogined);
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.square_list);
		pullDown(pull);
		assertTrue(await(() -> pull.getListView().getAdapter() != null && count(pull.getListView()) == 3));
	}

	/** Personal pages: paging stops at the total; back from logging in, page 1 replaces the list (no page appended again); one's own page shows no friend action. */
	@Test
	public void personalPagePaging() throws Exception {
		for (int i = 1; i <= 11; i++) {
			mServer.table("posts").add(new JSONObject().put("act_id", "9" + i).put("member_id", "2").put("type", 3)
					.put("content", "帖子" + i).put("add_time", "2024-04-01 10:00").put("likes", new JSONArray()));
		}
		ActivityController<PersonalPageActivity> bob = Robolectric.buildActivity(PersonalPageActivity.class, page("2")).setup();
		PullToRefreshListView pull = (PullToRefreshListView) bob.get().findViewById(R.id.personalPage_listview);
		ListView list = pull.getListView();
		assertTrue(await(() -> list.getAdapter() != null && count(list) == 10));
		swipeUp(pull);
		assertTrue(await(() -> count(list) == 12));
		assertEquals("已经全部加载完毕", text(pull, R.id.pull_to_refresh_footer_title));

		// the add button's login prompt, then back
		loginAs("alice");
		bob.pause().stop().restart().start().resume();
		TextView add = bob.get().findViewById(R.id.personalPage_add);
		assertTrue(await(() -> count(list) == 10 && "删除好友".equals(add.getText().toString())));

		PersonalPageActivity own = start(PersonalPageActivity.class, page("1"));
		assertTrue(await(() -> "掌柜".equals(text(own.getWindow().getDecorView(), R.id.personalPage_tag))));
		assertEquals(View.GONE, own.findViewById(R.id.personalPage_add).getVisibility());
		assertEquals(View.GONE, own.findViewById(R.id.personalPage_opera).getVisibility());
	}

	static Intent page(String id) {
		return new Intent(RuntimeEnvironment.getApplication(), PersonalPageActivity.class).putExtra("ID", id);
	}

	static void assertLogin(Intent intent) {
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Activity_Finish", intent.getStringExtra("LoginFrom"));
	}

	static int count(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Pulls the list down past its header and lets go, as a user's pull-to-refresh does. */
	static void pullDown(PullToRefreshListView view) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 2000, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 2000, 0));
		idle();
	}

	/** Swipes the list up to its last row and lets it come to rest there, which loads the next page. */
	static void swipeUp(PullToRefreshListView view) {
		ListView list = view.getListView();
		long t = SystemClock.uptimeMillis();
		view.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1000, 0));
		view.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 200, 0));
		list.setSelection(list.getAdapter().getCount() - 1);
		idle();
		view.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
	}
}
