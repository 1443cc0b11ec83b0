/*
 * Drives the Junto tab's screens as a user would, against the stub server, and checks both what
 * the screens show and how the server's member and message rows change. Most tests log in with
 * loginAs before starting a screen; friendsList first checks the logged-out path. Each screen the
 * app opens is picked up with next or nextStarted and started from the app's own intent, so its
 * extras are the ones the app sent. The QR helpers go both ways: qr and decode read a shown code
 * back through zxing, and scan feeds a code to CaptureActivity as a camera preview frame.
 */
package com.mellabex.taok;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellabex.taok.activitys.junto.AddJuntoFriendActivity;
import com.mellabex.taok.activitys.junto.JuntoPayActivity;
import com.mellabex.taok.activitys.junto.JuntoPayCodeActivity;
import com.mellabex.taok.activitys.junto.JuntoSearchActivity;
import com.mellabex.taok.activitys.junto.MyQRCodeActivity;
import com.mellabex.taok.activitys.junto.PaySucceedActivity;
import com.mellabex.taok.activitys.main.HairWalfareActivity;
import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.main.PostCrashActivity;
import com.mellabex.taok.activitys.my.MyMessageActivity;
import com.mellabex.taok.activitys.square.PersonalPageActivity;
import com.mellabex.taok.widgets.dialog.InputPayPasswordDialog;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.PullToRefreshListView;
import com.mellabex.taok.widgets.view.SearchView;
import com.mellabex.taok.zxing.android.CaptureActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The Junto tab's jobs: friends list, friend actions, finding friends, QR codes and scan to pay. */
public class JuntoJobsTest extends AppTest {

	/** Friends list: login first, then a row per friend with name, rank and balance (refreshes: see friendActions). */
	@Test
	public void friendsList() throws Exception {
		MainActivity main = start(MainActivity.class);
		click(main.findViewById(R.id.main_menu_junto));
		// While logged out, tapping the tab does not load friends; it starts the login screen with
		// LoginFrom set to Fragment_JUNTO.
		assertEquals("Fragment_JUNTO", awaitNextIntent().getStringExtra("LoginFrom"));

		loginAs("alice");
		// Tapping the tab again after loginAs is what makes it load the friends list.
		click(main.findViewById(R.id.main_menu_junto));
		ListView list = junto(main);
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		assertEquals("bob", text(row(list, 0), R.id.junto_nickName));
		assertEquals("伙计", text(row(list, 0), R.id.junto_tag));
		assertEquals("现金12.30", text(row(list, 0), R.id.junto_crash));
		assertEquals("carol", text(row(list, 1), R.id.junto_nickName));
		assertEquals("现金20.00", text(row(list, 1), R.id.junto_crash));
	}

	/** Friend actions from a row's menu: each changes the server's state, and rob's new balances show after a pull refresh. */
	@Test
	public void friendActions() throws Exception {
		loginAs("alice");
		ActivityController<MainActivity> tab = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = tab.get();
		click(main.findViewById(R.id.main_menu_junto));
		ListView list = junto(main);
		// Waits until more than one child beyond the headers is laid out, since operate needs rows
		// 0 and 1 as real child views.
		assertTrue(await(() -> list.getChildCount() > list.getHeaderViewsCount() + 1));

		operate(list, 0, R.id.junto_opera_pirate);
		assertTrue(await(() -> "抢到了1.23元".equals(toast())));
		// Robbing moves 1.23 from bob to alice: bob 12.30 - 1.23 = 11.07, and alice 88.50 + 1.23 =
		// 89.73.
		assertEquals(11.07, mServer.member("bob").getDouble("cash_left"), 1e-9);
		assertEquals(89.73, mServer.member("alice").getDouble("cash_left"), 1e-9);
		pull((PullToRefreshListView) main.findViewById(R.id.junto_list));
		// The row keeps showing 12.30 until the pull refresh fetches the list again.
		assertTrue(await(() -> "现金11.07".equals(text(row(list, 0), R.id.junto_crash))));

		operate(list, 1, R.id.junto_opera_pirate);
		assertTrue(await(() -> "TA不允许好友抢钱".equals(toast())));
		operate(list, 1, R.id.junto_opera_greate);
		assertTrue(await(() -> "点赞成功".equals(toast())));
		operate(list, 1, R.id.junto_opera_egg);
		assertTrue(await(() -> "扔鸡蛋成功".equals(toast())));
		operate(list, 0, R.id.junto_opera_request);
		assertTrue(await(() -> "已向TA索要打赏".equals(toast())));
		// Member 3 is carol in row 1, who got the like and the egg; member 2 is bob in row 0, who
		// got the reward request.
		assertEquals("3", mServer.row("messages", "content", "alice赞了你").getString("member_id"));
		assertEquals("3", mServer.row("messages", "content", "alice向你扔了一个鸡蛋").getString("member_id"));
		assertEquals("2", mServer.row("messages", "title", "alice向你索要打赏").getString("member_id"));

		// a cash reward: welfare type, amount, pay password; back on the tab the list reloads
		operate(list, 0, R.id.junto_opera_reward);
		HairWalfareActivity welfare = next(HairWalfareActivity.class);
		assertEquals("2", welfare.getIntent().getStringExtra("ID"));
		click(welfare.findViewById(R.id.welfareType_crash));
		assertTrue(await(() -> nextStarted(PostCrashActivity.class)));
		// nextStarted kept the intent it matched in mLastIntent, so the post screen starts with
		// the extras the welfare screen sent.
		PostCrashActivity post = start(PostCrashActivity.class, mLastIntent);
		((EditText) post.findViewById(R.id.postCrash_total)).setText("5");
		click(post.findViewById(R.id.postCrash_ok));
		assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof InputPayPasswordDialog));
		payPassword("pay123");
		assertTrue(await(() -> "打赏成功".equals(toast())));
		// The 5 typed into the post screen lands on bob: 11.07 + 5 = 16.07.
		assertEquals(16.07, mServer.member("bob").getDouble("cash_left"), 1e-9);
		// Pausing and resuming the controller stands in for coming back to the tab from the reward
		// screens.
		tab.pause().resume();
		assertTrue(await(() -> "现金16.07".equals(text(row(list, 0), R.id.junto_crash))));
	}

	/** Find friends from the tab's menu: no match toasts; a match opens the member's page, whose add request reaches their message centre. */
	@Test
	public void findAndAddFriend() throws Exception {
		loginAs("alice");
		juntoMenu(R.id.menu_junto_more_add);
		AddJuntoFriendActivity add = next(AddJuntoFriendActivity.class);
		click(add.findViewById(R.id.addJuntoFriend_search_layout));
		JuntoSearchActivity search = next(JuntoSearchActivity.class);
		ListView list = (ListView) search.findViewById(R.id.junto_search_result);

		// No member matches, so the search toasts and never sets an adapter.
		search(search, "nobody");
		assertTrue(await(() -> "账号不存在".equals(toast())));
		assertNull(list.getAdapter());
		// A search by phone number finds dave; its rows are built with the adapter's getView, not
		// read from laid-out children.
		search(search, "13800000004");
		assertTrue(await(() -> list.getAdapter() != null));
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("dave", text(row, R.id.adapter_junto_search_nickName));
		assertEquals("新手", text(row, R.id.adapter_junto_search_tag));

		list.performItemClick(row, 0, 0);
		PersonalPageActivity page = next(PersonalPageActivity.class);
		// The page is for member 4, the id of the row that was clicked.
		assertEquals("4", page.getIntent().getStringExtra("ID"));
		Button addButton = (Button) page.findViewById(R.id.personalPage_add);
		// Waits for the page's own load to set the button's label before clicking it.
		assertTrue(await(() -> "+加好友".equals(addButton.getText().toString())));
		click(addButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_input_edt)).setText("我是alice");
		click(dialog.findViewById(R.id.dialog_positive_btn));
		assertTrue(await(() -> "发送成功，等待对方验证".equals(toast())));

		// Switches the session to dave while the same server keeps running, so alice's request is
		// in his messages.
		loginAs("dave");
		MyMessageActivity messages = start(MyMessageActivity.class);
		ListView inbox = ((PullToRefreshListView) messages.findViewById(R.id.my_message_list)).getListView();
		assertTrue(await(() -> inbox.getAdapter() != null && inbox.getAdapter().getCount() > 0));
		assertEquals("alice请求添加你为好友", text(row(inbox, 0), R.id.msg1_title_tv));
	}

	/** Types a keyword and presses the keyboard's search key. */
	static void search(JuntoSearchActivity search, String keyword) {
		SearchView view = (SearchView) search.findViewById(R.id.junto_search_searchView);
		view.setText(keyword);
		// Fires the editor action the way the keyboard's search key would, then runs the main
		// looper.
		view.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
	}

	/** QR codes from the tab's menu: my code and a receive code for an amount are QR bitmaps that decode to the payloads the screens build. */
	@Test
	public void qrCodes() throws Exception {
		loginAs("bob");
		juntoMenu(R.id.menu_junto_more_qrcode);
		MyQRCodeActivity mine = next(MyQRCodeActivity.class);
		// Bob is member 2, and his own code has no amount in it.
		assertEquals("{\"request\":\"pay\",\"id\":\"2\"}", decode(qr(mine, R.id.junto_mycode_qrcode)));

		juntoMenu(R.id.menu_junto_more_take);
		JuntoPayActivity take = next(JuntoPayActivity.class);
		click(take.findViewById(R.id.juntoPay_complete));
		// An empty amount is rejected at once with a toast, so no await is needed.
		assertEquals("请输入金额", toast());
		((EditText) take.findViewById(R.id.juntoPay_money_in)).setText("12.5");
		((EditText) take.findViewById(R.id.juntoPay_content_in)).setText("火锅AA");
		click(take.findViewById(R.id.juntoPay_complete));
		JuntoPayCodeActivity code = next(JuntoPayCodeActivity.class);
		// The typed 12.5 shows as 12.50, and the same two-decimal string goes into the code's
		// value.
		assertEquals("￥12.50", text(code.getWindow().getDecorView(), R.id.junto_pay_code_money));
		assertEquals("火锅AA", text(code.getWindow().getDecorView(), R.id.junto_pay_code_remark));
		assertEquals("{\"request\":\"pay\",\"value\":\"12.50\",\"id\":\"2\"}",
				decode(qr(code, R.id.junto_pay_code_qrcode)));
	}

	/**
	 * Scan to pay from the centre menu: the camera hands over bob's code, the payer enters an amount and
	 * the pay password (first a wrong one) and sees the payment done; the money moves on the server.
	 */
	@Test
	public void scanToPay() throws Exception {
		loginAs("bob");
		juntoMenu(R.id.menu_junto_more_qrcode);
		// Bob's code is made while he is logged in; loginAs then makes alice the payer.
		Bitmap bobsCode = qr(next(MyQRCodeActivity.class), R.id.junto_mycode_qrcode);
		loginAs("alice");
		MainActivity main = start(MainActivity.class);
		click(main.findViewById(R.id.main_menu_center));
		// The centre button opens a popup, and its B button starts the scanner.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.center_menu_buttonB));
		CaptureActivity capture = next(CaptureActivity.class);
		scan(capture, bobsCode);
		JuntoPayActivity pay = next(JuntoPayActivity.class);
		// The scanner passes on the id it read from bob's code.
		assertEquals("2", pay.getIntent().getStringExtra("ID"));

		click(pay.findViewById(R.id.juntoPay_complete));
		assertEquals("请输入金额", toast());
		((EditText) pay.findViewById(R.id.juntoPay_money_in)).setText("10");
		click(pay.findViewById(R.id.juntoPay_complete));
		payPassword("wrong1");
		assertTrue(await(() -> "支付密码错误".equals(toast())));
		payPassword("pay123");
		// nextStarted returns as soon as the intent it last saw names the success screen, and that
		// intent starts it.
		PaySucceedActivity done = await(() -> nextStarted(PaySucceedActivity.class))
				? start(PaySucceedActivity.class, mLastIntent) : null;
		assertNotNull(done);
		assertEquals("支出￥10.00", text(done.getWindow().getDecorView(), R.id.paySuc_pay));
		// Alice starts at 88.50 and pays 10, leaving 78.50; bob goes from 12.30 to 22.30.
		assertEquals(78.5, mServer.member("alice").getDouble("cash_left"), 1e-9);
		assertEquals(22.3, mServer.member("bob").getDouble("cash_left"), 1e-9);
	}

	static Bitmap qr(Activity activity, int id) {
		// Reads back the bitmap the screen put into its ImageView.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	/** What zxing reads from a QR bitmap. */
	static String decode(Bitmap bmp) throws Exception {
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		// getPixels fills ARGB ints row by row, with the bitmap's width as the stride, in the form
		// RGBLuminanceSource takes.
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	/** Holds the scanner's camera over a code: one NV21 preview frame with the code in its top left square. */
	static void scan(CaptureActivity capture, Bitmap code) {
		// Uses the camera that CaptureActivity opened in onResume, so the frame has that camera's
		// preview size.
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame has a full-size luminance plane plus half as many chroma bytes.
		// CaptureActivity reads only the luminance plane, so the chroma bytes just have to exist.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Filling with 255 makes every luminance byte white, so only the code's black modules are
		// dark.
		Arrays.fill(frame, (byte) 255);
		// The code is drawn as a square as large as the shorter side. For a 640x480 preview, side
		// is 480 and the code fills columns and rows 0 to 479.
		int side = Math.min(size.width, size.height);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				// Samples the code bitmap at the scaled point, so any code size maps onto side by
				// side pixels.
				if (code.getPixel(x * code.getWidth() / side, y * code.getHeight() / side) == Color.BLACK) {
					// Each luminance row is size.width bytes long, so a pixel's index is y times
					// the width plus x.
					frame[y * size.width + x] = 0;
				}
			}
		}
		// Hands the frame to the camera's preview callback, which is CaptureActivity's
		// onPreviewFrame.
		shadowOf(camera).invokePreviewCallback(frame);
		idle();
	}

	/**
	 * Holds the latest started intent that nextStarted saw, so a match survives later looks that
	 * find no new intent.
	 */
	private Intent mLastIntent;

	/** Whether the app has started this activity since the last look (kept in mLastIntent). */
	private boolean nextStarted(Class<?> cls) {
		// Waits up to 10 s for a new intent. If none comes, the intent saved earlier is kept and
		// checked again.
		Intent intent = awaitNextIntent();
		if (intent != null) {
			mLastIntent = intent;
		}
		// Compares the class name of the intent's component with the wanted class.
		return mLastIntent != null && cls.getName().equals(mLastIntent.getComponent().getClassName());
	}

	/** Types the pay password into the open dialog and confirms it. */
	static void payPassword(String password) {
		// Takes the most recently shown dialog, which is the pay password dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_input_edt)).setText(password);
		click(dialog.findViewById(R.id.dialog_positive_btn));
	}

	/** Opens a row's action menu and picks one action. */
	static void operate(ListView list, int i, int action) {
		// getChildAt counts header views, so row i is found after the headers; only rows that are
		// laid out can be used.
		click(list.getChildAt(i + list.getHeaderViewsCount()).findViewById(R.id.junto_opera));
		// The row's menu button shows a popup, and the latest popup is the one that has just
		// opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		click(popup.getContentView().findViewById(action));
	}

	/** Opens the Junto tab of a new MainActivity and picks an item of its more menu. */
	static void juntoMenu(int item) {
		// Starts a fresh MainActivity each time, so every menu pick begins from the tab's first
		// state.
		MainActivity main = start(MainActivity.class);
		click(main.findViewById(R.id.main_menu_junto));
		// The top bar's right button opens the more menu as a popup.
		click(((TopBar) main.findViewById(R.id.junto_topBar)).getRightButton());
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
	}

	static ListView junto(MainActivity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.junto_list)).getListView();
	}

	static View row(ListView list, int i) {
		// With headers, the list's adapter counts them in its positions, so friend i is at
		// position i plus the header count.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Pulls the list down past its header and lets go, as a user's pull-to-refresh does. */
	static void pull(PullToRefreshListView view) {
		long t = SystemClock.uptimeMillis();
		// All three events have the same time t; only the 2000-pixel move down matters, as it goes
		// well past the header before the release.
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 2000, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 2000, 0));
	}
}
