/*
 * Defines the bluetoothh_device table of the arrive_db SQLite database. Its table and column name
 * constants are the keys DB uses when it builds ContentValues, and onCreate uses them to build the
 * table when SQLiteOpenHelper first creates the database. All three constructors reach the
 * superclass through the four-argument one, which always passes DB_name and VERSION.
 */
package cn.elnetia.parking.activity.fragment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库
 */

public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_name = "arrive_db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file to decide
	 * whether onCreate or onUpgrade runs.
	 */
	private static final int VERSION = 1;

	/** 表名 **/
	public static final String REGISTER_TABLE_bluetoothh = "bluetoothh_device";
	// 字段
	public static final String REGISTER_ID = "id";
	public static final String REGISTER_bluetoothh_name = "name";
	public static final String REGISTER_bluetoothh_address = "address";
	public static final String REGISTER_bluetoothh_phone = "phone";
	public static final String REGISTER_bluetoothh_mac = "mac";
	public static final String REGISTER_bluetoothh_otherphone = "otherphone";
	public static final String REGISTER_bluetoothh_type = "type";
	public static final String REGISTER_bluetoothh_starttime = "starttime";
	public static final String REGISTER_bluetoothh_endtime = "endtime";
	public static final String REGISTER_bluetoothh_key = "key";
	public static final String REGISTER_bluetoothh_devicetype = "devicetype";

	private Context mContext;

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DB_name, null, VERSION);
		mContext = context;
		Log.e("asd", "创建一个数据库db");
	}

	public DBHelper(Context context) {
		// Delegates with the fixed name and version, so the database is always arrive_db at
		// version 1.
		this(context, DB_name, null, VERSION);
	}

	public DBHelper(Context context, int version) {
		this(context, DB_name, null, version);
	}

	// 首次创建数据库时调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 为PRIMARY KEY指定了AUTOINCREMENT，就可以实现一个唯一的、一直增长的整型字段作为主键字段
		String sql_bluetoothh = "create table " + REGISTER_TABLE_bluetoothh
				+ "(" + "id" + " integer primary key autoincrement," + "name"
				+ " varchar(20)," + "address" + " varchar(1000)," + "phone "
				+ "varchar(20)," + "mac "
				+ "varchar(40)," + "otherphone "
				+ "varchar(20)," + "type" + " varchar(1000)," + "starttime"
				+ " varchar(1000)," + "endtime" + " varchar(1000)," + "key"
				+ " varchar(1000)," + "devicetype" + " varchar(1000))";

		// The column names are spelled out literally in the statement rather than taken from the
		// constants. A renamed REGISTER_ constant must therefore be changed here too, or inserts
		// from DB will name a column that does not exist. The id column is filled by
		// autoincrement, which is why DB puts no id value.
		db.execSQL(sql_bluetoothh);
		
		Log.e("asd", "创建一个数据库表" + sql_bluetoothh);
	}

	// 当数据库版本号发生改变即会调用onUpgrade方法！
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
