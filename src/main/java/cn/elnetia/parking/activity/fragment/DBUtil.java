/*
 * Wraps a DBHelper for inserting rows. getInstance builds a new DBUtil with its own DBHelper on
 * every call, so calling close on one instance does not touch the helpers held by other instances.
 */
package cn.elnetia.parking.activity.fragment;

import android.content.ContentValues;
import android.content.Context;

/**
 * 数据库操作，每次取一个新的连接
 */
public class DBUtil {
	private DBHelper dbHelper;

	private DBUtil(Context context) {
		dbHelper = new DBHelper(context);
	}

	public static DBUtil getInstance(Context context) {
		return new DBUtil(context);
	}

	/**
	 * 插入一行
	 * @return 新行的 id，失败为 -1
	 */
	public long insert(String table, ContentValues values) {
		return dbHelper.getWritableDatabase().insert(table, null, values);
	}

	/** 关闭数据库 */
	public void close() {
		dbHelper.close();
	}
}
