package cn.elnetia.parkinglock.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogManager {

	/**
	 * level 为 android.util.Log 的级别(Log.VERBOSE..Log.ASSERT)，其它值(如 112)按 DEBUG 输出
	 */
	public static void LogShow(String tag, String msg, int level) {
		int priority = level;
		// Any level below VERBOSE or above ASSERT is logged at DEBUG.
		if (level < Log.VERBOSE || level > Log.ASSERT) {
			priority = Log.DEBUG;
		}
		// Log 不接受 null 内容
		Log.println(priority, tag, String.valueOf(msg));
	}
}
