package com.mellabex.taok;

import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The test device's external storage is mounted, as on a phone, before the app starts: BaseApplication
 * puts Universal Image Loader's disk cache there (Robolectric's default state is "removed").
 * Found by Robolectric through META-INF/services.
 */
public class MountedStorage implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}
}
