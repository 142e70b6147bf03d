/*
 * Static log sink that copies warnings and errors into one UTF-8 text file as well as logcat,
 * while d() goes to logcat only. All file work, both write and clear, runs under LOCK, so a clear
 * cannot interleave with an append from another thread. Each call reads mPath once into a local,
 * so a path change during a call cannot split one entry across two files.
 */
package nn.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log. Every w() goes to logcat and, once mPath is set (Main sets it to the files dir),
 * is appended to that file with a time stamp. LoginActivity uploads the file when it is not empty
 * (errExists) and then empties it (clear).
 */
public class logUtil {
	private static final String TAG = "htcarrier";
	/** The file is started again when it grows past this size. */
	private static final long MAX_SIZE = 512 * 1024;
	private static final Object LOCK = new Object();

	/** Path of the log file; null logs to logcat only. */
	public static String mPath = null;

	public static void d(String msg) {
		Log.d(TAG, msg != null ? msg : "");
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, msg != null ? msg : "", t);
		write(msg, t);
	}

	public static void w(String msg) {
		Log.w(TAG, msg != null ? msg : "");
		write(msg, null);
	}

	public static void w(Throwable t) {
		Log.w(TAG, "", t);
		write(null, t);
	}

	public static void w(String msg, Throwable t) {
		Log.w(TAG, msg != null ? msg : "", t);
		write(msg, t);
	}

	/** True when the log file holds something. */
	public static boolean errExists() {
		String path = mPath;
		if (path == null) return false;
		File f = new File(path);
		return f.exists() && f.length() > 0;
	}

	/** Deletes the log file. */
	public static void clear() {
		String path = mPath;
		if (path == null) return;
		synchronized (LOCK) {
			File f = new File(path);
			if (f.exists() && !f.delete()) {
				Log.w(TAG, "Fail to delete " + path);
			}
		}
	}

	private static void write(String msg, Throwable t) {
		String path = mPath;
		if (path == null) return;

		StringBuilder sb = new StringBuilder();
		// An entry is the time stamp, a space and the message, then the stack trace on the
		// following lines when a throwable is given, then a newline.
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREA).format(new Date()));
		sb.append(' ');
		if (msg != null) sb.append(msg);
		if (t != null) {
			if (msg != null && msg.length() > 0) sb.append('\n');
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			sb.append(sw.toString());
		}
		sb.append('\n');

		synchronized (LOCK) {
			Writer wr = null;
			try {
				File f = new File(path);
				// The size is checked before writing, so the file can pass MAX_SIZE by one entry;
				// the next write then truncates it and the file starts over with that entry alone.
				boolean append = !(f.exists() && f.length() > MAX_SIZE);
				wr = new OutputStreamWriter(new FileOutputStream(f, append), "UTF-8");
				wr.write(sb.toString());
			} catch (Exception e) {
				// Failures here go to logcat only and never back through write(), so a broken log
				// file cannot cause recursion.
				Log.e(TAG, "Fail to write log file " + path, e);
			} finally {
				if (wr != null) {
					try { wr.close(); } catch (Exception e) { }
				}
			}
		}
	}
}
