package com.mellabex.taok;

import android.os.Environment;

import com.mellabex.taok.manager.SharePreferenceManager;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Before each test's app starts, the test device is as a phone is at a fresh start: external storage mounted
 * (BaseApplication puts Universal Image Loader's disk cache there; Robolectric's default state is "removed"), and
 * no preferences held over from the previous test's app (SharePreferenceManager keeps them in a static field).
 * Found by Robolectric through META-INF/services.
 */
public class FreshDevice implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			Field prefs = SharePreferenceManager.class.getDeclaredField("mSpreference");
			prefs.setAccessible(true);
			prefs.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
