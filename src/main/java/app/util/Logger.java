/*
 * Static logging front end. Every debug, info and error overload, with the default tag or a given
 * one, funnels into one private log method. That method picks an android.util.Log call from the
 * message level and the configured filter level. When file output is on, the same text plus any
 * stack trace is appended to a per-day file. setLoginType changes the default tag, and a helper
 * shows a short toast on the UI thread.
 */
package app.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.obmevio.android.event.EventError;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
    // ----------------------android log
    private static Boolean enabled = true;
    // ----------------------write to file
    private static Boolean writeToFile = false;
    /**
     * Default tag for overloads without one; setLoginType replaces it with a per-login-type tag.
     */
    private static String tag = "TAG";
    /**
     * Filter level; 'v' lets each message level through to its own Log method.
     */
    private static char level = 'v';
    private static int maxLevel = 7;
    private static String logDir;
    private static String logPrefix;
    /**
     * These formatters are used only inside the synchronized writeLogFile, so calls never use them
     * concurrently.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static void debug(Object msg) {
        debug(tag, msg);
    }

    public static void error(Object msg) {
        error(tag, msg);
    }

    public static void info(Object msg) {
        info(tag, msg);
    }

    public static void debug(String TAG, Object msg) {
        debug(TAG, msg, null);
    }

    public static void error(String TAG, Object msg) {
        error(TAG, msg, null);
    }

    public static void info(String TAG, Object msg) {
        info(TAG, msg, null);
    }

    public static void debug(String TAG, Object msg, Throwable tr) {
        // msg must be non-null, since toString is called on it directly.
        log(TAG, msg.toString(), tr, 'd');
    }

    public static void error(String TAG, Object msg, Throwable tr) {
        log(TAG, msg.toString(), tr, 'e');
    }

    public static void info(String TAG, Object msg, Throwable tr) {
        log(TAG, msg.toString(), tr, 'i');
    }

    public static void log(Object... msgs) {
        debug(join(msgs));
    }

    public static void debug(Object... msgs) {
        debug(join(msgs));
    }

    public static void logValue(Object value) {
        debug(String.valueOf(value));
    }

    public static void logValues(String name, Object value) {
        debug(name, String.valueOf(value));
    }

    public static void endSection() {
        debug("----------------");
    }

    public static void logError(EventError error) {
        // The event error is passed both as text and as the Throwable, so Log also prints its
        // stack trace.
        error(tag, String.valueOf(error), error);
    }

    public static void setLoginType(int loginType) {
        tag = "TAG_" + loginType;
    }

    public static void showMessage(Activity activity, String message) {
        if (activity != null && message != null) {
            activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
        }
    }

    private static String join(Object[] msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            // Items are separated by single spaces, and nulls print as null. For example, ("a", 1,
            // null) gives "a 1 null".
            sb.append(sb.length() == 0 ? "" : " ").append(msg);
        }
        return sb.toString();
    }

    /**
     * A message that fails the filter is not dropped but falls through to Log.v. For example, with
     * filter 'e', a debug message is written with Log.v.
     */
    private static void log(String TAG, String msg, Throwable tr, char level) {
        if (enabled) {
            if ('e' == level
                    && ('e' == Logger.level || 'v' == Logger.level)) { // 输出错误信息
                Log.e(TAG, msg, tr);
            } else if ('w' == level
                    && ('w' == Logger.level || 'v' == Logger.level)) {
                Log.w(TAG, msg, tr);
            } else if ('d' == level
                    && ('d' == Logger.level || 'v' == Logger.level)) {
                Log.d(TAG, msg, tr);
            } else if ('i' == level
                    && ('d' == Logger.level || 'v' == Logger.level)) {
                Log.i(TAG, msg, tr);
            } else {
                Log.v(TAG, msg, tr);
            }

            // File output ignores the filter: each message reaching this point is written,
            // labelled with its own level letter.
            if (writeToFile) {
                String text = msg + (tr == null ? "" : "\n" + Log.getStackTraceString(tr));
                writeLogFile(String.valueOf(level), TAG, text);
            }
        }
    }

    // 日志写入文件
    private static synchronized void writeLogFile(String level, String TAG, String text) {
        Date nowtime = new Date();
        String date = dateFormat.format(nowtime);
        String dateLogContent = dateTimeFormat.format(nowtime) + ":" +
                level + ":" + TAG + ":" + text; // 日志输出的文本
        File destDir = new File(logDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        // One file per day, named logPrefix followed by the yyyy-MM-dd date, and each line is
        // appended to it.
        File file = new File(logDir, logPrefix + date);
        try {
            FileWriter fileWriter = new FileWriter(file, true);// 后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
            BufferedWriter bufWriter = new BufferedWriter(fileWriter);
            bufWriter.write(dateLogContent);
            bufWriter.newLine();
            bufWriter.close();
            fileWriter.close();
        } catch (IOException e) {
            // An IOException is printed and swallowed, so a failed write does not reach the
            // logging caller.
            e.printStackTrace();
        }
    }
}
