package cn.elnetia.parking.activity.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作，全局共用一个实例
 */
public class DBUtil {
	private static DBUtil instance;

	private DBHelper dbHelper;
	private SQLiteDatabase db;

	private DBUtil(Context context) {
		// 用 Application 的 Context，不持有 Activity
		Context app = context.getApplicationContext();
		dbHelper = new DBHelper(app != null ? app : context);
	}

	public static synchronized DBUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DBUtil(context);
		}
		return instance;
	}

	// close() 之后再用时重新打开
	private SQLiteDatabase open() {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		return db;
	}

	/**
	 * 插入一行
	 * @return 新行的 id，失败为 -1
	 */
	public synchronized long insert(String table, ContentValues values) {
		return open().insert(table, null, values);
	}

	/** 关闭数据库，实例仍可继续使用 */
	public synchronized void close() {
		dbHelper.close();
		db = null;
	}
}
