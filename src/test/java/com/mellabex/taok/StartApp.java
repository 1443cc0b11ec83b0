package com.mellabex.taok;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.main.StartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start command (see README): starts the backend replacement and the launcher activity, goes on to
 * MainActivity and saves what the screen shows under target/screens/: the guide, then the four tabs.
 * It asserts nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {
	@Test
	public void run() throws Exception {
		StartActivity start = start(StartActivity.class);
		save(start, "1-guide");
		// swipe to the guide's last page and press its enter button
		((ViewPager) start.findViewById(R.id.start_viewpager)).setCurrentItem(3, false);
		idle();
		click(start.findViewById(R.id.guide_page5_enter));
		MainActivity main = next(MainActivity.class);
		settle();
		save(main, "2-money");
		click(main.findViewById(R.id.main_menu_square));
		settle();
		save(main, "3-square");
		// Junto and My ask for login first: log in as a seeded member
		loginAs("alice");
		click(main.findViewById(R.id.main_menu_junto));
		settle();
		save(main, "4-junto");
		click(main.findViewById(R.id.main_menu_my));
		settle();
		save(main, "5-my");
	}

	/** Lets the screen's requests come back: pumps the main looper for two seconds. */
	private static void settle() {
		long end = System.currentTimeMillis() + 2000;
		await(() -> System.currentTimeMillis() > end);
	}

	private static void save(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screens/" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("saved " + out);
	}
}
