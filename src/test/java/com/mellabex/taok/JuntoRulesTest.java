package com.mellabex.taok;

import static com.mellabex.taok.JuntoJobsTest.junto;
import static com.mellabex.taok.JuntoJobsTest.payPassword;
import static com.mellabex.taok.JuntoJobsTest.scan;
import static com.mellabex.taok.JuntoJobsTest.text;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.mellabex.taok.activitys.junto.JuntoPayActivity;
import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.zxing.android.CaptureActivity;
import com.mellabex.taok.zxing.encode.CodeCreator;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The rules under the Junto jobs: the scanner's reading of codes, amount input, the list's empty and expired states. */
public class JuntoRulesTest extends AppTest {

	/** A code that is no pay code is only reported; a receive code fills in its amount, which the balance must cover. */
	@Test
	public void scannedCodes() throws Exception {
		loginAs("alice");
		CaptureActivity capture = start(CaptureActivity.class);
		scan(capture, CodeCreator.createQRCode("hello", 600, 600));
		assertEquals("无法识别的二维码：hello", toast());
		assertNull(nextIntent());

		scan(capture, CodeCreator.createQRCode("{\"request\":\"pay\",\"value\":\"100.00\",\"id\":\"3\"}", 600, 600));
		JuntoPayActivity pay = next(JuntoPayActivity.class);
		assertEquals("3", pay.getIntent().getStringExtra("ID"));
		assertEquals("100.00", ((EditText) pay.findViewById(R.id.juntoPay_money_in)).getText().toString());
		click(pay.findViewById(R.id.juntoPay_complete));
		payPassword("pay123");
		assertTrue(await(() -> "余额不足".equals(toast())));
		assertEquals(88.5, mServer.member("alice").getDouble("cash_left"), 1e-9);
		assertEquals(20, mServer.member("carol").getDouble("cash_left"), 1e-9);
	}

	/** Amounts keep two decimals, and zero is no amount. */
	@Test
	public void amountInput() throws Exception {
		loginAs("bob");
		JuntoJobsTest.juntoMenu(R.id.menu_junto_more_take);
		JuntoPayActivity take = next(JuntoPayActivity.class);
		EditText money = (EditText) take.findViewById(R.id.juntoPay_money_in);
		money.setText("0");
		click(take.findViewById(R.id.juntoPay_complete));
		assertEquals("请输入金额", toast());
		assertNull(nextIntent());
		money.setText("12.345");
		assertEquals("12.34", money.getText().toString());
		assertEquals("the cursor stays after the last digit", 5, money.getSelectionStart());
		money.setText(".");
		click(take.findViewById(R.id.juntoPay_complete));
		assertEquals("请输入金额", toast());
		assertNull(nextIntent());
		// ten million is sent in plain digits, not as 1.0E7
		money.setText("10000000");
		click(take.findViewById(R.id.juntoPay_complete));
		assertEquals("10000000.00", awaitNextIntent().getStringExtra("MONEY"));
	}

	/** No friends shows the empty view; an expired session logs out and offers to log in again. */
	@Test
	public void listStates() throws Exception {
		loginAs("dave");
		MainActivity main = start(MainActivity.class);
		click(main.findViewById(R.id.main_menu_junto));
		View empty = main.findViewById(R.id.junto_nodata_view);
		assertTrue(await(() -> junto(main).getAdapter() != null));
		assertEquals(View.VISIBLE, empty.getVisibility());

		loginAs("alice");
		mServer.member("alice").put("token", "expired");
		MainActivity again = start(MainActivity.class);
		click(again.findViewById(R.id.main_menu_junto));
		// the version dialog may show too: look for the one with a message
		assertTrue(await(() -> relogin() != null));
		assertEquals("登录已过期，重新登录？", text(relogin().getWindow().getDecorView(), R.id.dialog_message));
		assertFalse(BaseApplication.hasLogined);
	}

	private static Dialog relogin() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.dialog_message) != null) {
				return dialog;
			}
		}
		return null;
	}
}
