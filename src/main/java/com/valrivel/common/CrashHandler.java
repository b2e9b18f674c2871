/*
 * A single instance that becomes the process-wide default handler for uncaught exceptions once
 * init runs. Each uncaught throwable is written out with its thread name and stack trace, logged,
 * and saved to a file named by time. It is then handed to the handler that was the default before
 * init.
 */
package com.valrivel.common;

import android.content.Context;

import com.valrivel.common.utils.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕获<br>
 * 未捕获的异常先写入日志和缓存目录下的 crash 文件，再交给原来的默认处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/** 缓存目录下存放异常文件的子目录 */
	private static final String CRASH_DIR = "crash";

	private static CrashHandler instance = new CrashHandler();

	private Context mContext;
	/** 安装前的默认处理器，处理完后交给它 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 设为默认的异常处理器。重复调用只更新 context，不会把自己记成原处理器。
	 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when already installed keeps the handler from calling itself in a loop.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("thread: " + (thread == null ? "" : thread.getName()));
			ex.printStackTrace(pw);
			// Closing flushes the writer, so the StringWriter holds the whole trace.
			pw.close();
			String trace = sw.toString();
			LogUtil.e("未捕获的异常: " + trace);
			saveToFile(trace);
		} catch (Throwable t) {
			// 记录失败也要继续交给原处理器
			t.printStackTrace();
		}
		// With no earlier handler, nothing more happens after logging.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 写入 &lt;cacheDir&gt;/crash/crash-yyyyMMdd-HHmmss.log，没有 context 时不写。
	 */
	private void saveToFile(String trace) throws Exception {
		if (mContext == null || mContext.getCacheDir() == null) {
			return;
		}
		File dir = new File(mContext.getCacheDir(), CRASH_DIR);
		// Gives up without writing if the directory can't be created.
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		// Names have one-second resolution and sort by time.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
		FileWriter writer = new FileWriter(new File(dir, "crash-" + time + ".log"));
		try {
			writer.write(trace);
		} finally {
			// Closing in finally releases the file even when the write fails; that exception still
			// reaches the catch in uncaughtException.
			writer.close();
		}
	}
}
