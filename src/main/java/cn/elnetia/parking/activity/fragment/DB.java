/*
 * Writes one bluetooth lock record into the bluetoothh_device table. It copies a BluetoothLock's
 * fields into a reused ContentValues, keyed by the column names DBHelper defines, and passes it to
 * DBUtil.insert. Each insert fetches a DBUtil instance first and closes and drops it afterwards,
 * so no connection is held between calls.
 */
package cn.elnetia.parking.activity.fragment;

import android.content.ContentValues;
import android.content.Context;

import cn.elnetia.parking.models.BluetoothLock;

/**
 * 操作数据库
 */
public class DB {
	/**
	 * Null except during an insert: connDB sets it and closeDB clears it.
	 */
	private DBUtil dbUtil = null;
	private Context context = null;
	private ContentValues values = null;

	public DB(Context context) {
		
		this.context = context;
		
		this.values = new ContentValues();
	}
	
	/**
	 * 添加一条蓝牙锁记录
	 * @return 新行的 id
	 */
	public long addbluetoothLockRegister(BluetoothLock bluetoothLock) {
		
		this.connDB();
		// The same map serves every insert, so it is cleared first; otherwise columns from the
		// previous record would stay in it.
		this.values.clear();

		this.values.put(DBHelper.REGISTER_bluetoothh_name,
				bluetoothLock.getBluetooth_name());
		this.values.put(DBHelper.REGISTER_bluetoothh_address,
				bluetoothLock.getBluetooth_address());
		this.values.put(DBHelper.REGISTER_bluetoothh_phone,
				bluetoothLock.getPhone());
		this.values.put(DBHelper.REGISTER_bluetoothh_otherphone,
			bluetoothLock.getOtherphone());
		this.values.put(DBHelper.REGISTER_bluetoothh_mac,
				bluetoothLock.getBluetooth_mac());
		this.values.put(DBHelper.REGISTER_bluetoothh_type,
				bluetoothLock.getTypeString());
		this.values.put(DBHelper.REGISTER_bluetoothh_starttime,
				bluetoothLock.getBluetooth_starttime());
		this.values.put(DBHelper.REGISTER_bluetoothh_endtime,
				bluetoothLock.getBluetooth_endtime());
		this.values.put(DBHelper.REGISTER_bluetoothh_key,
				bluetoothLock.getBluetooth_key());
		this.values.put(DBHelper.REGISTER_bluetoothh_devicetype,
				bluetoothLock.getBluetooth_devicetype());
		
		long rowId = this.dbUtil
				.insert(DBHelper.REGISTER_TABLE_bluetoothh, this.values);

		// The instance is closed after every insert, so the next call gets a fresh one through
		// connDB.
		this.closeDB();

		return rowId;
	}
	private void connDB() {
		if (this.dbUtil == null) {
			this.dbUtil = DBUtil.getInstance(this.context);
		}
	}

	private void closeDB() {
		if (this.dbUtil != null) {
			this.dbUtil.close();
		}

		// Reset outside the null check so that connDB always fetches the instance again on the
		// next insert.
		this.dbUtil = null;
	}
}
