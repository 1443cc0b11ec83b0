package com.mellabex.taok;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.mellabex.taok.activitys.log.LoginActivity;
import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.main.StartActivity;
import com.mellabex.taok.activitys.my.CashDetailsActivity;
import com.mellabex.taok.activitys.my.MessageDetailActivity;
import com.mellabex.taok.activitys.my.MyMessageActivity;
import com.mellabex.taok.receivers.JPushData;
import com.mellabex.taok.utils.CommonUtils;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;

/** Push messages: an opened notification's extras lead to the message list, a message or the balance. */
public class PushJobsTest extends AppTest {

	/** The push service's broadcast for a notification the user opened, carrying these extras. */
	private void openPush(String extras) {
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		push.addCategory(mApp.getPackageName());
		push.putExtra(JPushInterface.EXTRA_TITLE, "消息");
		push.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		mApp.sendBroadcast(push);
		idle();
	}

	/** The system reports the app's task as running (Robolectric keeps no task list of its own). */
	private void appRunning() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(mApp, MainActivity.class);
		task.topActivity = task.baseActivity;
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	private static Intent awaitNext() {
		Intent[] next = new Intent[1];
		assertTrue(await(() -> next[0] != null || (next[0] = nextIntent()) != null));
		return next[0];
	}

	@Test
	public void pushOpensItsPage() throws Exception {
		loginAs("alice");
		start(MainActivity.class);
		appRunning();
		openPush("{\"jump_type\":2,\"message_id\":\"403\"}");
		MessageDetailActivity detail = next(MessageDetailActivity.class);
		TextView title = (TextView) detail.findViewById(R.id.msg_title_tv);
		assertTrue(await(() -> "系统通知".contentEquals(title.getText())));
		assertEquals("本周分享活动奖励翻倍。", ((TextView) detail.findViewById(R.id.msg_content_tv)).getText().toString());
		// jump_type as text or number; each payload is handled once
		openPush("{\"jump_type\":\"1\"}");
		next(MyMessageActivity.class);
		openPush("{\"jump_type\":3}");
		next(CashDetailsActivity.class);
		assertEquals("", JPushData.getJPushData(mApp));
	}

	@Test
	public void loggedOutPushGoesThroughLogin() throws Exception {
		appRunning();
		openPush("{\"jump_type\":2,\"message_id\":\"404\"}");
		Intent toLogin = awaitNextIntent();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals("FromJpushMessageDetail", toLogin.getStringExtra("LoginFrom"));
		LoginActivity login = start(LoginActivity.class, toLogin);
		((EditText) login.findViewById(R.id.login_edit_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_edit_password)).setText("abc123");
		click(login.findViewById(R.id.login_button));
		Intent detail = awaitNext();
		assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("404", detail.getStringExtra("MSG_ID"));
		// the login told the server where this device's pushes go
		assertEquals(JPushInterface.getRegistrationID(mApp), mServer.member("alice").getString("android_token"));
	}

	@Test
	public void pushWhileAppNotRunningOpensAfterStart() throws Exception {
		loginAs("bob");
		CommonUtils.setIsFirstStart(mApp, false);
		openPush("{\"jump_type\":3}");
		assertTrue(mApp.isJPushEnter);
		next(StartActivity.class);
		// the splash moves on to MainActivity after two seconds of the main looper's clock
		Intent[] main = new Intent[1];
		assertTrue(await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return main[0] != null || (main[0] = nextIntent()) != null;
		}));
		Intent toMain = main[0];
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		start(MainActivity.class, toMain);
		assertEquals(CashDetailsActivity.class.getName(), awaitNext().getComponent().getClassName());
		assertFalse(mApp.isJPushEnter);
	}

	@Test
	public void pushesWithoutAPageOpenNothing() {
		appRunning();
		// a payload without jump_type, an unknown or non-numeric type, broken JSON: cleared, nothing opened
		for (String extras : new String[] {"{\"message_id\":\"403\"}", "{\"jump_type\":9}", "{\"jump_type\":\"abc\"}", "{jump_type"}) {
			openPush(extras);
			assertNull(extras, nextIntent());
			assertEquals("", JPushData.getJPushData(mApp));
		}
		// a notification that arrives but is not opened opens nothing either
		Intent received = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		received.putExtra(JPushInterface.EXTRA_EXTRA, "{\"jump_type\":1}");
		mApp.sendBroadcast(received);
		idle();
		assertNull(nextIntent());
	}
}
