package com.mellabex.taok.config;

import android.content.Context;
import android.util.Log;

import com.mellabex.taok.base.BaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records uncaught exceptions to the log and to files/crash/ of the app, closes the app's
 * activities, then hands the exception on to the handler that was installed before, so the
 * system (or a test runner) still sees it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Installs this handler as the default one. Calling it again (a new Application in the same
	 * process) keeps the original previous handler instead of chaining to itself.
	 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			saveCrash(thread, ex);
		} catch (Exception e) {
			Log.e(TAG, "could not record the crash", e);
		}
		BaseApplication app = BaseApplication.getInstance();
		if (app != null) {
			app.finishAllActivitys();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrash(Thread thread, Throwable ex) throws Exception {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
		String report = "time: " + time + "\nthread: " + thread.getName() + "\n" + trace;
		Log.e(TAG, report);

		File dir = new File(mContext.getFilesDir(), "crash");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileWriter writer = new FileWriter(new File(dir, "crash-" + time + ".log"));
		try {
			writer.write(report);
		} finally {
			writer.close();
		}
	}
}
