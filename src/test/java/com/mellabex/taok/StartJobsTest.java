package com.mellabex.taok;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellabex.taok.activitys.log.LoginActivity;
import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.main.StartActivity;
import com.mellabex.taok.fragments.JunToFragment;
import com.mellabex.taok.fragments.MoneyFragment;
import com.mellabex.taok.fragments.MyFragment;
import com.mellabex.taok.fragments.SquareFragment;
import com.mellabex.taok.utils.CommonUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The splash and guide, and the main shell with its four tabs, centre menu and exit. */
public class StartJobsTest extends AppTest {

	/** First run shows the guide, whose enter button opens MainActivity; later runs go there after the delay. */
	@Test
	public void start() {
		// the splash images are loaded by number: those numbers must stay the drawables' ids
		assertEquals(2130837795, R.drawable.start_bg);
		assertEquals(2130837799, R.drawable.start_guide5_bg);
		assertEquals(2130837800, R.drawable.start_guide_enter);

		StartActivity first = start(StartActivity.class);
		ViewPager pager = (ViewPager) first.findViewById(R.id.start_viewpager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3, false);
		idle();
		click(first.findViewById(R.id.guide_page5_enter));
		next(MainActivity.class);
		assertTrue(first.isFinishing());
		assertFalse(CommonUtils.getIsFirstStart(mApp));

		StartActivity later = start(StartActivity.class);
		assertEquals(View.GONE, later.findViewById(R.id.start_viewpager).getVisibility());
		assertNull(shadowOf(mApp).peekNextStartedActivity());
		// the delay runs on the main looper's clock: let it pass
		assertTrue(await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return shadowOf(mApp).peekNextStartedActivity() != null;
		}));
		next(MainActivity.class);
	}

	/** The tabs switch fragments, Junto and My ask for login first, the centre button opens its menu, back asks. */
	@Test
	public void mainShell() throws Exception {
		MainActivity main = start(MainActivity.class);
		assertTrue(tab(main) instanceof MoneyFragment);
		click(main.findViewById(R.id.main_menu_square));
		assertTrue(tab(main) instanceof SquareFragment);

		// not logged in: Junto asks for login and the square stays
		click(main.findViewById(R.id.main_menu_junto));
		Intent login = awaitNextIntent();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("Fragment_JUNTO", login.getStringExtra("LoginFrom"));
		assertTrue(tab(main) instanceof SquareFragment);

		loginAs("alice");
		click(main.findViewById(R.id.main_menu_junto));
		assertTrue(tab(main) instanceof JunToFragment);
		click(main.findViewById(R.id.main_menu_my));
		assertTrue(tab(main) instanceof MyFragment);
		click(main.findViewById(R.id.main_menu_money));
		assertTrue(tab(main) instanceof MoneyFragment);

		// the centre button turns, then shows its four actions
		click(main.findViewById(R.id.main_menu_center));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("签到", ((TextView) centerMenu(main).findViewById(R.id.center_menu_buttonC)).getText().toString());

		// back closes the menu, then asks before leaving
		main.onBackPressed();
		idle();
		main.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals("确定要退出吗？", ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
	}

	static Fragment tab(MainActivity main) {
		idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	/** The centre menu's content, once its popup shows. */
	static View centerMenu(MainActivity main) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("centre menu not shown", popup);
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** The first view under root showing this text, or null. */
	static View viewWithText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = viewWithText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
