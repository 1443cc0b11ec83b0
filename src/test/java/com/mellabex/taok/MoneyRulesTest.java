/*
 * Checks where the Money screens refuse or fail: no login, a server token changed under the app,
 * offers not open or unknown, and a feed the server cannot build. Screens are started directly
 * with intents from detail, which always sets "ID" and sets "Type" only for a nonzero type, and
 * dialogs are read through dialogText, which runs MoneyJobsTest.texts over the latest dialog's
 * window.
 */
package com.mellabex.taok;

import static com.mellabex.taok.MoneyJobsTest.rows;
import static com.mellabex.taok.MoneyJobsTest.shown;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.money.CashDetailVActivity;
import com.mellabex.taok.activitys.money.CrashDetailActivity;
import com.mellabex.taok.activitys.money.PrefDetailVActivity;
import com.mellabex.taok.activitys.money.VRDetailActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.widgets.view.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules the Money jobs rest on: login before share or collect, an expired login (1009), offers not yet open,
 * without pictures or unknown, a failing feed; and the two older detail screens, started with the extras they read.
 */
public class MoneyRulesTest extends AppTest {

	@Test
	public void shareAndCollectNeedLoginAndExpiredLoginLogsOut() throws Exception {
		// Logged out, share and collect each raise a dialog instead of acting; the first is
		// dismissed so the second check reads a new one.
		CashDetailVActivity detail = start(CashDetailVActivity.class, detail(CashDetailVActivity.class, "11", 0));
		TextView shopName = (TextView) detail.findViewById(R.id.crash_detail_shopName);
		assertTrue(await(() -> "街角咖啡".equals(shopName.getText().toString())));
		click(detail.findViewById(R.id.crash_detail_share_layout));
		assertTrue(dialogText().contains("您当前尚未登录"));
		ShadowDialog.getLatestDialog().dismiss();
		click(detail.findViewById(R.id.crash_detail_collect_layout));
		assertTrue(dialogText().contains("您当前尚未登录"));

		loginAs("alice");
		// Changing alice's token on the server leaves the app holding one the server no longer
		// accepts, so the next collect must log the app out and say the login has expired.
		mServer.member("alice").put("token", "stale");
		ShadowDialog.getLatestDialog().dismiss();
		click(detail.findViewById(R.id.crash_detail_collect_layout));
		assertTrue(await(() -> !BaseApplication.hasLogined));
		assertTrue(dialogText().contains("登录已过期"));
	}

	@Test
	public void offerNotOpenCannotBeSharedAndUnknownOfferSaysSo() throws Exception {
		loginAs("bob");
		// Offer 14 opens later, so its share button is disabled; it also has no pictures.
		CashDetailVActivity later = start(CashDetailVActivity.class, detail(CashDetailVActivity.class, "14", 0));
		View share = later.findViewById(R.id.crash_detail_share_layout);
		TextView shopName = (TextView) later.findViewById(R.id.crash_detail_shopName);
		assertTrue(await(() -> "老王火锅".equals(shopName.getText().toString())));
		assertFalse(share.isEnabled());
		assertEquals("no pictures, no strip to preview", View.GONE,
				later.findViewById(R.id.cash_detail_desc_images).getVisibility());

		// ID 99 is not on the server, so a toast is all the screen shows.
		start(PrefDetailVActivity.class, detail(PrefDetailVActivity.class, "99", 2));
		assertTrue(await(() -> "活动不存在".equals(toast())));
	}

	@Test
	public void failingFeedShowsTheNoDataView() throws Exception {
		// an offer whose shop is gone breaks the list on the server
		mServer.table("offers").get(0).put("business_id", "404");
		// The error is expected as a toast plus the no-data view, with the list holding no rows at
		// all.
		MainActivity main = start(MainActivity.class);
		View noData = main.findViewById(R.id.money_nodata_view);
		assertTrue(await(() -> "服务器错误".equals(toast())));
		assertEquals(View.VISIBLE, noData.getVisibility());
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.money_list)).getListView();
		assertEquals(0, rows(list).size());
	}

	@Test
	public void olderDetailCopiesShareAndPay() throws Exception {
		loginAs("bob");
		// The older screens read the same extras; bob's 0.50 share lifts his balance to 12.8.
		CrashDetailActivity cash = start(CrashDetailActivity.class, detail(CrashDetailActivity.class, "11", 0));
		TextView shopName = (TextView) cash.findViewById(R.id.crash_detail_shopName);
		assertTrue(await(() -> "街角咖啡".equals(shopName.getText().toString())));
		click(cash.findViewById(R.id.crash_detail_share_layout));
		click(shown(R.id.dialog_share_select_qq));
		assertTrue(await(() -> shown(R.id.dialog_share_succeed_money) != null));
		assertEquals(12.8, mServer.member("bob").getDouble("cash_left"), 0.001);

		VRDetailActivity card = start(VRDetailActivity.class, detail(VRDetailActivity.class, "13", 3));
		TextView cardShop = (TextView) card.findViewById(R.id.vr_detail_shopName);
		assertTrue(await(() -> "星光影城".equals(cardShop.getText().toString())));
		click(card.findViewById(R.id.vr_detail_share_layout));
		click(shown(R.id.dialog_share_select_weixin));
		// The card share adds a cards row for member 2 whose title joins the shop name and the
		// card.
		assertTrue(await(() -> mServer.row("cards", "member_id", "2") != null));
		JSONObject got = mServer.row("cards", "member_id", "2");
		assertEquals("星光影城8.8折会员卡", got.getString("title"));
	}

	/**
	 * A type of 0 adds no "Type" extra, as for the cash screens, which are started with ID alone.
	 */
	private Intent detail(Class<?> cls, String id, int type) {
		Intent intent = new Intent(mApp, cls).putExtra("ID", id);
		return type == 0 ? intent : intent.putExtra("Type", type);
	}

	/**
	 * Expects a dialog to have been shown; the decor view holds its title, message and buttons, so
	 * all their visible texts land in one string.
	 */
	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		StringBuilder sb = new StringBuilder();
		MoneyJobsTest.texts(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}
}
