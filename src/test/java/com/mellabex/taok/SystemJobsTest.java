/*
 * Checks app behaviour that runs without a user asking for it: the update prompt and APK download
 * from the version row, the settings version row, the offline check before requests, and the
 * default crash handler. Each test sets up state through the test server's tables (mServer) or
 * Robolectric shadows, starts an activity, then waits with await or settle for the replies, which
 * arrive off the test thread. The update tests count prompts with versionDialogs, so they rely on
 * each test starting with no dialogs recorded.
 */
package com.mellabex.taok;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellabex.taok.activitys.log.LoginActivity;
import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.my.SettingsActivity;
import com.mellabex.taok.base.BaseApplication;
import com.mellabex.taok.config.CrashHandler;
import com.mellabex.taok.widgets.dialog.VersionUpdateDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The version check and update, the network state and the crash handler. */
public class SystemJobsTest extends AppTest {

	/**
	 * Every VersionUpdateDialog shown so far, including ones already dismissed, so a count of 1
	 * after a second start still proves no new prompt was made.
	 */
	private static List<VersionUpdateDialog> versionDialogs() {
		List<VersionUpdateDialog> shown = new ArrayList<VersionUpdateDialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof VersionUpdateDialog) {
				shown.add((VersionUpdateDialog) dialog);
			}
		}
		return shown;
	}

	/** Lets requests come back: pumps the main looper for a second. */
	private static void settle() {
		// The condition turns true only after a wall-clock second, so await keeps pumping that
		// long; its result is ignored because the wait itself is the point.
		long end = System.currentTimeMillis() + 1000;
		await(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		// Version number 2 is above the installed 1, so this row should read as a newer version
		// named 1.1.
		mServer.table("version").get(0).put("version_number", "2").put("version_name", "1.1");
		start(MainActivity.class);
		// Starting MainActivity runs the check by itself; await allows for the reply arriving
		// later.
		assertTrue(await(() -> versionDialogs().size() == 1));
		VersionUpdateDialog dialog = versionDialogs().get(0);
		assertEquals("发现新版本1.1，是否立即更新？", ((TextView) dialog.findViewById(R.id.dialog_version_message)).getText().toString());
		click(dialog.findViewById(R.id.dialog_version_update));
		// Clicking update starts the download, and the bar must show while it runs.
		ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.dialog_version_progress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// The install intent is sent only once the download has finished.
		Intent install = awaitNextIntent();
		File apk = new File(Environment.getExternalStorageDirectory(), "Apoint/umPoint.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.parse("file://" + apk.getAbsolutePath()), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("stub apk", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		// After a complete download the bar reads 100 and the prompt has closed itself.
		assertEquals(100, progress.getProgress());
		assertFalse(dialog.isShowing());
		// once per start: MainActivity made again does not ask again
		start(MainActivity.class);
		settle();
		assertEquals(1, versionDialogs().size());
	}

	@Test
	public void versionRowShowsOnlyNewerVersions() throws Exception {
		// Settings needs a logged-in member.
		loginAs("alice");
		SettingsActivity settings = start(SettingsActivity.class);
		JSONObject version = mServer.table("version").get(0);
		// the installed version is 1: the same, an older one and none at all show nothing
		for (String number : new String[] {"1", "0", ""}) {
			version.put("version_number", number);
			click(settings.findViewById(R.id.settings_version_layout));
			// Each click sends a new check; settle gives its reply time to arrive before the count
			// is read.
			settle();
			assertEquals(number, 0, versionDialogs().size());
		}
		// a newer one whose download fails (the server speaks no HTTPS): the dialog stays for another try
		version.put("version_number", "3").put("version_name", "1.2").put("download_url", "https://m.service-host.example/download/taok.apk");
		click(settings.findViewById(R.id.settings_version_layout));
		assertTrue(await(() -> versionDialogs().size() == 1));
		VersionUpdateDialog dialog = versionDialogs().get(0);
		assertEquals("发现新版本1.2，是否立即更新？", ((TextView) dialog.findViewById(R.id.dialog_version_message)).getText().toString());
		// with no SD card it says so and downloads nothing
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The click is made while storage reads as removed, so the toast must come before any
		// download starts.
		click(dialog.findViewById(R.id.dialog_version_update));
		settle();
		assertEquals("当前没有插入SD卡", toast());
		// With storage back, the same click now attempts the HTTPS download and gets its failure
		// toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(dialog.findViewById(R.id.dialog_version_update));
		assertTrue(await(() -> "apk下载失败".equals(toast())));
		assertTrue(dialog.isShowing());
	}

	/** Connectivity as the system reports it, with the broadcast that tells the app. */
	private void setConnected(boolean on) {
		// A null active network is how "disconnected" is reported; a WIFI NetworkInfo in the
		// CONNECTED state means online.
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		// The app reads the new state only when this broadcast arrives, and idle lets its receiver
		// run before the caller checks BaseApplication.isNetworkConnected.
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	@Test
	public void offlineRequestsShowTheNetworkError() {
		LoginActivity login = start(LoginActivity.class,
				new Intent(mApp, LoginActivity.class).putExtra("LoginFrom", "Fragment_MY"));
		((EditText) login.findViewById(R.id.login_edit_username)).setText("alice");
		((EditText) login.findViewById(R.id.login_edit_password)).setText("abc123");
		setConnected(false);
		assertFalse(BaseApplication.isNetworkConnected);
		// Offline, the click must stop at the network check: a toast, the activity stays open and
		// no login happens.
		click(login.findViewById(R.id.login_button));
		assertEquals("当前网络已断开,请重新连接", toast());
		assertFalse(login.isFinishing());
		assertFalse(BaseApplication.hasLogined);
		setConnected(true);
		assertTrue(BaseApplication.isNetworkConnected);
		// The same credentials succeed once connected, and login closes the activity.
		click(login.findViewById(R.id.login_button));
		assertTrue(await(() -> login.isFinishing()));
		assertTrue(BaseApplication.hasLogined);
		// The member id the server assigns to "alice".
		assertEquals("1", mApp.mMemberId);
	}

	@Test
	public void crashIsRecordedAndClosesTheApp() throws Exception {
		// The app installs CrashHandler as the process's default handler when it starts, before
		// any test code runs.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		MainActivity main = start(MainActivity.class);
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("boom in the worker");
		}, "worker");
		worker.start();
		// join returns after the worker's uncaught exception has gone through the default handler
		// on that thread.
		worker.join();
		// Lets any main-thread work the handler posted run before the checks.
		idle();
		File[] reports = new File(mApp.getFilesDir(), "crash").listFiles();
		assertEquals(1, reports.length);
		String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
		// The report names the thread and the exception, and the text is the failure message so a
		// wrong report is printed in full.
		assertTrue(report, report.contains("thread: worker") && report.contains("IllegalStateException: boom in the worker"));
		assertTrue(main.isFinishing());
	}
}
