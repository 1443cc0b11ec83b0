/*
 * Drives the My tab's message, favourites, feedback, collection, settings and login-password
 * screens the way a logged-in member would, by tapping views and typing into fields. Each test
 * then checks what the screens show and what the fake server's tables now hold. Every test starts
 * from myTab, which logs in, builds MainActivity and waits for the member's nickname, so each
 * screen is reached from that one activity. Screens opened from one another are taken in the order
 * they were started. Replies and server writes that arrive later are waited for with await before
 * they are asserted.
 */
package com.mellabex.taok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mellabex.taok.activitys.log.LoginActivity;
import com.mellabex.taok.activitys.main.HairWalfareActivity;
import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.my.BindPhoneActivity;
import com.mellabex.taok.activitys.my.FeedBackActivity;
import com.mellabex.taok.activitys.my.MessageDetailActivity;
import com.mellabex.taok.activitys.my.ModifyLoginPwdActivity;
import com.mellabex.taok.activitys.my.ModifyPhoneActivity;
import com.mellabex.taok.activitys.my.MsgSettingActivity;
import com.mellabex.taok.activitys.my.MyCollectionsActivity;
import com.mellabex.taok.activitys.my.MyMessageActivity;
import com.mellabex.taok.activitys.my.RealNameVerActivity;
import com.mellabex.taok.activitys.my.SettingsActivity;
import com.mellabex.taok.activitys.my.SquareFavListActivity;
import com.mellabex.taok.activitys.my.WebViewActivity;
import com.mellabex.taok.activitys.my.bindThirdPartActivity;
import com.mellabex.taok.manager.SharePreferenceManager;

import org.junit.Test;

/** The My tab's other jobs: messages, square favourites, feedback, collections, settings and the login password. */
public class MyMessageJobsTest extends MyTabBase {

	/**
	 * Four messages are expected, and the first three cover the kinds handled here: a friend
	 * request in row 0, a reward request in row 1 and an unread system message in row 2. Each
	 * reply is checked in that message's own server row.
	 */
	@Test
	public void messagesAreAnsweredAndReadOnTheServer() throws Exception {
		MainActivity main = myTab();
		click(main.findViewById(R.id.my_menu_message));
		MyMessageActivity messages = next(MyMessageActivity.class);
		// The message list is a pull-to-refresh widget, so the wallet tests' helper unwraps it to
		// the inner ListView whose adapter builds the rows read below.
		ListView list = MyWalletJobsTest.list(messages, R.id.my_message_list);
		// The adapter is only set once the messages have loaded, so the test waits for it and for
		// the count of four before reading any row.
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));

		// dave's friend request: agree
		assertEquals("一起吃火锅吧", rowText(list, 0, R.id.msg1_remark_tv));
		click(row(list, 0).findViewById(R.id.agree_btn));
		assertTrue(await(() -> "已同意".equals(rowText(list, 0, R.id.dealed_tv))));
		// Agreeing must reach the server: message 401 gets status 1, and a friends row links
		// member 4 in either column, since the test does not fix which side holds it.
		assertEquals(1, mServer.row("messages", "message_id", "401").getInt("status"));
		assertTrue(mServer.table("friends").stream().anyMatch(f -> "4".equals(f.optString("member_id"))
				|| "4".equals(f.optString("friend_id"))));

		// bob's reward request: answering opens the give-welfare form for him; ignoring settles it
		click(row(list, 1).findViewById(R.id.agree_btn));
		// Agreeing to a reward request starts another screen rather than settling the message, and
		// that start is waited for before its intent is read.
		assertTrue(await(() -> shadowOf(mApp).peekNextStartedActivity() != null));
		Intent reward = next(HairWalfareActivity.class).getIntent();
		// The extras tie the form to where it came from (FROM 2), to the requester, friend 2, and
		// to message 402.
		assertEquals(2, reward.getIntExtra("FROM", 0));
		assertEquals("2", reward.getStringExtra("FRIEND_ID"));
		assertEquals("402", reward.getStringExtra("MSG_ID"));
		click(row(list, 1).findViewById(R.id.ignore_btn));
		assertTrue(await(() -> "已忽略".equals(rowText(list, 1, R.id.dealed_tv))));
		// Ignoring is what settles message 402, with status 2, while agreeing above left it to the
		// opened form.
		assertEquals(2, mServer.row("messages", "message_id", "402").getInt("status"));

		// an unread system message opens its detail and is marked read
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.msg3_read_flag_img).getVisibility());
		click(row(list, 2).findViewById(R.id.msg3_title_tv));
		MessageDetailActivity detail = next(MessageDetailActivity.class);
		assertTrue(await(() -> "本周分享活动奖励翻倍。".equals(text(detail, R.id.msg_content_tv))));
		assertEquals("系统通知", text(detail, R.id.msg_title_tv));
		// Opening the detail marks the message read: the row rebuilt by row() no longer shows the
		// unread flag, and the server row has read set to 1.
		assertTrue(await(() -> row(list, 2).findViewById(R.id.msg3_read_flag_img).getVisibility() == View.GONE));
		assertEquals(1, mServer.row("messages", "message_id", "403").optInt("read"));
	}

	@Test
	public void favouritesFeedbackAndCollections() throws Exception {
		MainActivity main = myTab();
		click(main.findViewById(R.id.my_menu_favorite));
		SquareFavListActivity favs = next(SquareFavListActivity.class);
		ListView favList = MyWalletJobsTest.list(favs, R.id.square_msg_list);
		assertTrue(await(() -> favList.getAdapter() != null));
		// The favourites list holds exactly one post, read from row 0's content.
		assertEquals(1, favList.getAdapter().getCount());
		assertEquals("谁知道附近哪家火锅好吃？", rowText(favList, 0, R.id.content_tv));

		click(main.findViewById(R.id.my_menu_feedback));
		FeedBackActivity feedback = next(FeedBackActivity.class);
		EditText mobile = (EditText) feedback.findViewById(R.id.feedback_edit_tel);
		EditText content = (EditText) feedback.findViewById(R.id.feedback_edit_content);
		// A seven-digit number is refused with the wrong-phone toast. The eleven-digit one below
		// is accepted, the screen finishes, and the text becomes the first stored suggestion.
		mobile.setText("1380000");
		content.setText("希望多些电影优惠");
		rightButton(feedback, R.id.feedback_topBar);
		assertEquals("请输入正确的手机号码", toast());
		mobile.setText("13800000001");
		rightButton(feedback, R.id.feedback_topBar);
		assertTrue(await(feedback::isFinishing));
		assertEquals("提交成功，感谢反馈", toast());
		assertEquals("希望多些电影优惠", mServer.table("suggestions").get(0).getString("content"));

		click(main.findViewById(R.id.my_menu_collection));
		MyCollectionsActivity collections = next(MyCollectionsActivity.class);
		ListView shops = (ListView) collections.findViewById(R.id.myCollections_listview);
		assertTrue(await(() -> shops.getAdapter() != null));
		// Header views come before the data rows in the ListView's positions, so the first
		// collected shop sits at the header count, not at 0.
		int first = shops.getHeaderViewsCount();
		assertEquals("街角咖啡", rowText(shops, first, R.id.my_fav_title));
		// swiped open, the row's delete button uncollects the shop
		click(row(shops, first).findViewById(R.id.delete));
		View empty = collections.findViewById(R.id.nodata_view);
		// With the only collection removed, the empty view turns visible with the
		// empty-collections text, and the server's collects table is empty.
		assertTrue(await(() -> empty.getVisibility() == View.VISIBLE));
		assertTrue(mServer.table("collects").isEmpty());
		assertEquals(main.getString(R.string.empty_collections_info),
				((TextView) empty.findViewById(R.id.des_tv)).getText().toString());
	}

	@Test
	public void settingsPagesNotificationsAndLogout() throws Exception {
		MainActivity main = myTab();
		rightButton(main, R.id.my_topBar);
		SettingsActivity settings = next(SettingsActivity.class);
		// Settings shows the logged-in member's mobile and the version string 1.0.
		assertEquals("13800000001", text(settings, R.id.current_phone_num));
		assertEquals("1.0", text(settings, R.id.settings_version));

		click(settings.findViewById(R.id.settings_problems_layout));
		WebViewActivity faq = next(WebViewActivity.class);
		WebView web = (WebView) faq.findViewById(R.id.webView);
		// The FAQ row opens the server's question page in a WebView that has a WebViewClient set
		// and JavaScript enabled.
		assertEquals("http://m.app.example/api/system/question", shadowOf(web).getLastLoadedUrl());
		assertNotNull(shadowOf(web).getWebViewClient());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// notification settings come from the server and are stored there
		click(settings.findViewById(R.id.settings_msg_layout));
		MsgSettingActivity notify = next(MsgSettingActivity.class);
		ToggleButton vibration = (ToggleButton) notify.findViewById(R.id.msgSetting_shock);
		ToggleButton rob = (ToggleButton) notify.findViewById(R.id.msgSetting_robbery);
		// Both toggles start from the server's values: rob is waited on until it is checked, and
		// vibration must then be off.
		assertTrue(await(rob::isChecked));
		assertTrue(!vibration.isChecked());
		click(vibration);
		click(rob);
		// Each tap is saved to the member record: allow_friend_rob becomes 0 and open_vibration 1.
		// A fresh MsgSettingActivity below reads the flipped states back, vibration on and rob
		// off.
		assertTrue(await(() -> mServer.member("alice").optInt("allow_friend_rob") == 0));
		assertEquals(1, mServer.member("alice").optInt("open_vibration"));
		MsgSettingActivity again = start(MsgSettingActivity.class);
		assertTrue(await(() -> ((ToggleButton) again.findViewById(R.id.msgSetting_shock)).isChecked()));
		assertTrue(!((ToggleButton) again.findViewById(R.id.msgSetting_robbery)).isChecked());

		// the rows no request stands behind
		click(settings.findViewById(R.id.settings_phoneNum_layout));
		// These screens are only opened, plus the current number on ModifyPhoneActivity, so a
		// failure here means a screen could not be created.
		assertEquals("13800000001", text(next(ModifyPhoneActivity.class), R.id.modifyPhone_currPhoneNum));
		click(settings.findViewById(R.id.settings_bindHosts_layout));
		next(bindThirdPartActivity.class);
		start(BindPhoneActivity.class);
		start(RealNameVerActivity.class);

		click(settings.findViewById(R.id.settings_logout));
		// Logout starts MainActivity again and clears the member's token on the server. Tapping
		// the My tab afterwards leads to LoginActivity, marked as coming from the My fragment.
		assertTrue(await(() -> shadowOf(mApp).peekNextStartedActivity() != null));
		Intent back = awaitNextIntent();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("", mServer.member("alice").getString("token"));
		click(main.findViewById(R.id.main_menu_my));
		assertEquals("Fragment_MY", next(LoginActivity.class).getIntent().getStringExtra("LoginFrom"));
	}

	@Test
	public void loginPasswordIsChanged() throws Exception {
		MainActivity main = myTab();
		// kept in plain text, as an earlier version did
		SharePreferenceManager.putSpreferenceData_String(main, "last_login_password", "abc123");
		rightButton(main, R.id.my_topBar);
		SettingsActivity settings = next(SettingsActivity.class);
		click(settings.findViewById(R.id.settings_loginPassword_layout));
		ModifyLoginPwdActivity modify = next(ModifyLoginPwdActivity.class);
		EditText old = (EditText) modify.findViewById(R.id.modifyLogPwd_oldPassword);
		EditText neu = (EditText) modify.findViewById(R.id.modifyLogPwd_newPassword);
		// abc999 differs from abc123, the last login password seeded above, so the old-password
		// check fails first.
		old.setText("abc999");
		neu.setText("new456");
		click(modify.findViewById(R.id.modifyLogPwd_complete));
		assertEquals("旧登录密码错误", toast());
		old.setText("abc123");
		// "new" has three characters, under the six that the toast names, so only the new-password
		// rule fails; new456 then passes both checks.
		neu.setText("new");
		click(modify.findViewById(R.id.modifyLogPwd_complete));
		assertEquals("新登录密码必须为6-16位数字或英文", toast());
		neu.setText("new456");
		click(modify.findViewById(R.id.modifyLogPwd_complete));
		assertTrue(await(modify::isFinishing));
		// The change lands on the server and, checked through the login tests' helper, in what the
		// app keeps for the next login.
		assertEquals("new456", mServer.member("alice").getString("password"));
		LoginJobsTest.assertPasswordKept(main, "new456");
	}
}
