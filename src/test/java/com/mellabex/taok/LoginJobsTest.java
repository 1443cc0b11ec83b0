/*
 * Drives the login, registration and password-reset screens end to end through Robolectric,
 * checking both the app's state and the mock server's records. Each test starts a MainActivity or
 * a screen directly, then moves on by taking the next started intent and launching that activity
 * by hand. Results are handed back explicitly with receiveResult. The static helpers, such as
 * loginFrom, logIn, forResult, backTo, type and photo, are shared with the rules tests and carry
 * the waits each step needs. The login flag is static on BaseApplication, so a test resets it
 * itself before asking for a second login.
 */
package com.mellabex.taok;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.mellabex.taok.activitys.log.FindPassword2Activity;
import com.mellabex.taok.activitys.log.FindPasswordActivity;
import com.mellabex.taok.activitys.log.LoginActivity;
import com.mellabex.taok.activitys.log.RegisterActivity;
import com.mellabex.taok.activitys.log.RegisterInfoActivity;
import com.mellabex.taok.activitys.main.CropActivity;
import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.my.PersonalLabelsActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.fragments.JunToFragment;
import com.mellabex.taok.fragments.MyFragment;
import com.mellabex.taok.manager.SharePreferenceManager;
import com.mellabex.taok.utils.EncriptUtils;
import com.mellabex.taok.widgets.layout.TopBar;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Login, registration and the forgotten password, each from the tab a user starts on. */
public class LoginJobsTest extends AppTest {


	/** Login by nickname from Junto and by mobile from My: each ends on its tab of the same MainActivity. */
	@Test
	public void login() {
		MainActivity main = start(MainActivity.class);
		LoginActivity login = loginFrom(main, R.id.main_menu_junto);
		assertFalse(login.findViewById(R.id.login_button).isEnabled());
		logIn(login, "alice", "abc123");
		// The nickname "alice" resolves on the server to member id "1", and the app stores that id
		// on the application object.
		assertEquals("1", mApp.mMemberId);
		assertPasswordKept(main, "abc123");
		// The pay-password flag is filled in after login completes, so it is awaited rather than
		// read at once.
		assertTrue(await(() -> mApp.isPayPasswordSetted));
		backTo(main, login);
		assertTrue(StartJobsTest.tab(main) instanceof JunToFragment);
		// Login reports back through a result, so no new MainActivity may be started; a non-null
		// intent here would mean a second copy.
		assertNull("no second MainActivity", nextIntent());

		// Clears the static login flag so that tapping My asks for login again, which loginFrom
		// requires.
		BaseApplication.hasLogined = false;
		login = loginFrom(main, R.id.main_menu_my);
		logIn(login, "13800000002", "abc123");
		assertEquals("2", mApp.mMemberId);
		assertTrue(await(() -> !mApp.isPayPasswordSetted));
		backTo(main, login);
		assertTrue(StartJobsTest.tab(main) instanceof MyFragment);
		assertNull(nextIntent());
	}

	/** Registration: code by SMS, then password, nickname, cropped avatar, labels; the new member is logged in. */
	@Test
	public void register() throws Exception {
		MainActivity main = start(MainActivity.class);
		LoginActivity login = loginFrom(main, R.id.main_menu_my);
		click(((TopBar) login.findViewById(R.id.login_topBar)).getRightButton());
		RegisterActivity reg = next(RegisterActivity.class);
		type(reg, R.id.register_phoneNum, "13900000009");
		click(reg.findViewById(R.id.register_smsTest));
		assertTrue(await(() -> mServer.smsCode("13900000009") != null));
		type(reg, R.id.register_testCode, mServer.smsCode("13900000009"));
		click(reg.findViewById(R.id.register_next));
		// peek only checks that the next activity was started without taking it, so next() can
		// still consume it.
		assertTrue(await(() -> shadowOf(mApp).peekNextStartedActivity() != null));
		RegisterInfoActivity info = next(RegisterInfoActivity.class);
		assertEquals("13900000009", info.getIntent().getStringExtra("Mobile"));

		// avatar: from the album, cropped, uploaded
		click(info.findViewById(R.id.registerInfo_avatar_layout));
		click(StartJobsTest.viewWithText(latestDialogView(), "从相册选择"));
		ShadowActivity.IntentForResult album = forResult(info);
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// Answers the album pick with a file URI to the generated PNG, which makes the screen ask
		// for a crop next.
		shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		ShadowActivity.IntentForResult crop = forResult(info);
		// Robolectric does not launch started activities, so the crop screen is built from the
		// requested intent and its result is carried back by hand.
		CropActivity cropper = start(CropActivity.class, crop.intent);
		click(((TopBar) cropper.findViewById(R.id.crop_topBar)).getRightButton());
		assertTrue(await(cropper::isFinishing));
		Intent cropped = shadowOf(cropper).getResultIntent();
		assertTrue(new File(cropped.getStringExtra("PATH")).exists());
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
		assertTrue(await(() -> "头像上传成功".equals(toast())));

		// labels from the picker
		click(info.findViewById(R.id.registerInfo_tab_layout));
		ShadowActivity.IntentForResult pick = forResult(info);
		PersonalLabelsActivity labels = start(PersonalLabelsActivity.class, pick.intent);
		assertTrue(await(() -> StartJobsTest.viewWithText(labels.getWindow().getDecorView(), "电影") != null));
		click(StartJobsTest.viewWithText(labels.getWindow().getDecorView(), "电影"));
		click(StartJobsTest.viewWithText(labels.getWindow().getDecorView(), "旅行"));
		click(((TopBar) labels.findViewById(R.id.personal_label_topBar)).getRightButton());
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(labels).getResultIntent());

		type(info, R.id.registerInfo_edit_password, "secret12");
		type(info, R.id.registerInfo_nickName, "erin");
		click(info.findViewById(R.id.registerInfo_next));
		assertTrue(await(() -> BaseApplication.hasLogined));
		Intent home = awaitNextIntent();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// CLEAR_TOP is tested as a bit, since other flags may be set alongside it.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		JSONObject erin = mServer.member("erin");
		assertEquals("13900000009", erin.getString("mobile"));
		assertEquals("secret12", erin.getString("password"));
		assertPasswordKept(main, "secret12");
		assertEquals("[\"2\",\"3\"]", erin.getJSONArray("tags").toString());
		// The upload renames the picture, so only the server-given prefix is checked.
		assertTrue(erin.getString("avatar").startsWith("avatar"));
		assertEquals(erin.getString("member_id"), mApp.mMemberId);
	}

	/** Forgotten password: registered mobile, voice code, new password, back to login, which then works. */
	@Test
	public void findPassword() throws Exception {
		MainActivity main = start(MainActivity.class);
		LoginActivity login = loginFrom(main, R.id.main_menu_my);
		click(login.findViewById(R.id.login_findPassword));
		FindPasswordActivity find = next(FindPasswordActivity.class);
		type(find, R.id.findPassword_phoneNum, "13800000003");
		click(find.findViewById(R.id.findPassword_voiceTest));
		assertTrue(await(() -> mServer.smsCode("13800000003") != null));
		type(find, R.id.findPassword_testCode, mServer.smsCode("13800000003"));
		click(find.findViewById(R.id.findPassword_next));
		assertTrue(await(() -> shadowOf(mApp).peekNextStartedActivity() != null));
		FindPassword2Activity find2 = next(FindPassword2Activity.class);
		type(find2, R.id.findPassword2_password, "carol789");
		click(find2.findViewById(R.id.findPassword2_next));
		assertTrue(await(() -> shadowOf(mApp).peekNextStartedActivity() != null));
		assertEquals("carol789", mServer.member("carol").getString("password"));

		LoginActivity again = next(LoginActivity.class);
		// The LoginFrom extra marks a login reached after a reset; such a login opens MainActivity
		// at page 0 instead of returning a result.
		assertEquals("Activity_FindPassword", again.getIntent().getStringExtra("LoginFrom"));
		logIn(again, "carol", "carol789");
		assertEquals("3", mApp.mMemberId);
		Intent home = awaitNextIntent();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(0, mApp.currentPageIndex);
	}

	/** Taps a login-only tab and opens the LoginActivity it asks for (for result). */
	static LoginActivity loginFrom(MainActivity main, int tab) {
		click(main.findViewById(tab));
		ShadowActivity.IntentForResult asked = forResult(main);
		assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
		return start(LoginActivity.class, asked.intent);
	}

	/** Types the user and password, presses login and waits for the screen to finish. */
	/** The device keeps the login password only as a salted hash, which the password matches. */
	static void assertPasswordKept(Context context, String password) {
		// The stored value must not contain the plain password, yet EncriptUtils.checkPassword
		// must accept it against that value.
		String kept = SharePreferenceManager.getSpreferenceData_String(context, "last_login_password");
		assertFalse(kept.contains(password));
		assertTrue(EncriptUtils.checkPassword(password, kept));
	}

	/**
	 * Types both fields, asserts the button is enabled (it starts disabled, as login() checks),
	 * presses it and waits for the static login flag.
	 */
	static void logIn(LoginActivity login, String user, String password) {
		type(login, R.id.login_edit_username, user);
		type(login, R.id.login_edit_password, password);
		assertTrue(login.findViewById(R.id.login_button).isEnabled());
		click(login.findViewById(R.id.login_button));
		assertTrue(await(() -> BaseApplication.hasLogined));
	}

	/** The next activity this one started for a result (also taken off the application's list). */
	static ShadowActivity.IntentForResult forResult(Activity activity) {
		// Waiting for the next intent first makes sure the start has happened, which may be
		// asynchronous, before the activity's for-result record is read.
		awaitNextIntent();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Hands a finished login's result back to the MainActivity that asked for it. */
	static void backTo(MainActivity main, LoginActivity login) {
		assertTrue(login.isFinishing());
		// The login's own intent is the one MainActivity asked with, so receiveResult can match it
		// to the pending request code. The code and data set by the login are passed through.
		shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// Lets pending work run so that the tab switch is done before callers check it.
		idle();
	}

	/**
	 * Sets the text directly, which still fires any text watchers, such as the one that enables
	 * the login button.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static View latestDialogView() {
		// The avatar source choice appears as a dialog, so its buttons are searched from that
		// dialog's decor view.
		return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** A picture in the album: a PNG file on external storage. */
	static File photo() throws Exception {
		// External storage is marked mounted so that the storage directory is usable and the file
		// can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
		file.getParentFile().mkdirs();
		Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// Try-with-resources closes the stream before the file is returned, so the PNG is complete
		// when the app reads it; PNG is lossless, so the quality value of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
