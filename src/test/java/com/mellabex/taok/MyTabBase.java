package com.mellabex.taok;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.widgets.layout.TopBar;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the My tab's job tests: open the tab logged in, read rows, tap dialogs, hand back results. */
abstract class MyTabBase extends AppTest {

	private ActivityController<MainActivity> mMain;

	/** Starts MainActivity logged in as alice and opens the My tab; waits for the profile. */
	protected MainActivity myTab() throws Exception {
		return myTab("alice");
	}

	/** Starts MainActivity logged in as the member and opens the My tab; waits for the profile. */
	protected MainActivity myTab(String member) throws Exception {
		loginAs(member);
		mMain = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mMain.get();
		click(main.findViewById(R.id.main_menu_my));
		assertTrue(await(() -> member.contentEquals(text(main, R.id.my_nickName))));
		return main;
	}

	/** Back on the My tab after another screen: it reloads the profile. */
	protected void backToMyTab() {
		mMain.pause().resume();
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The message of the showing dialog on top; "" when none shows. */
	static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.dialog_message);
		return message == null ? "" : message.getText().toString();
	}

	static void rightButton(Activity a, int topBar) {
		click(((TopBar) a.findViewById(topBar)).getRightButton());
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	static void result(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** The row the list's adapter shows at position. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** A tap on the list's row at position. */
	static void clickItem(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		idle();
	}

	/** The dialog on top, which must be showing. */
	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		return dialog;
	}

	/** Types into the pay-password dialog and confirms. */
	static void payPassword(String password) {
		Dialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.dialog_input_edt)).setText(password);
		click(dialog.findViewById(R.id.dialog_positive_btn));
	}

}
