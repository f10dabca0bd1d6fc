/*
 * Process-wide hook for uncaught exceptions. init records the previous default handler and
 * installs this singleton in its place. Each crash is first written to a timestamped log file and
 * then forwarded to the recorded handler.
 */
package cn.gardalio.yofangmobile.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.gardalio.yofangmobile.ConstantsValues;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常的处理：把异常信息写入ConstantsValues.CRASH_CACHE_PATH下的日志文件，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "[CrashHandler]";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// Read before setDefaultUncaughtExceptionHandler so that the original handler is kept for
		// forwarding.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		// Forwarding hands the crash back to the previous handler once the log is written.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		// Without external storage no log is written, and the crash still goes on to the default
		// handler.
		if (!CommonUtils.isExitsSdcard()) {
			return;
		}
		try {
			File dir = new File(ConstantsValues.CRASH_CACHE_PATH);
			dir.mkdirs();
			// File names have one-second resolution, so two crashes within the same second map to
			// the same file name.
			String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			pw.println("version: " + CommonUtils.getAppVersion(mContext));
			pw.println("model: " + Build.MODEL + ", android: " + Build.VERSION.RELEASE);
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			// Logging failures are caught here, so uncaughtException still forwards the crash
			// afterwards.
			Log.e(TAG, "保存崩溃日志失败", e);
		}
	}
}
