/*
 * Lets the user pick a nearby Bluetooth LE parking lock and drive it from a slide switch. The
 * title bar's add button checks that Bluetooth exists and is on, then opens a dialog listing the
 * devices found by a ten-second scan. Choosing a device stops the scan, keeps it in device and
 * shows its name. A switch change that differs from locked opens a new GATT connection, writes one
 * byte to the serial characteristic and reports the outcome once as a toast. List and toast
 * updates are posted through mHandler.
 */
package cn.elnetia.parking.activity.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.adapter.BlueAdapter;
import cn.elnetia.parking.dialog.BluetoothDialog;
import cn.elnetia.parking.models.BluetoothLock;
import cn.elnetia.parkinglock.utils.ShareDataTool;

import com.example.parkinglock.R;

import java.util.UUID;

/**
 * 地锁：扫描蓝牙地锁，滑动开关开锁/上锁
 */
public class LockFragment extends Fragment implements View.OnClickListener, WiperSwitch.OnChangedListener {
	// 地锁的串口服务和特征值
	private static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	private static final UUID SERIAL_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	/**
	 * Scan length in milliseconds: after 10000 ms, which is ten seconds, scanLeDevice(false) runs.
	 */
	private static final long SCAN_PERIOD = 10000;

	private TextView title;
	private ImageView back;
	private ImageView add_pop;
	private TextView current;
	private WiperSwitch wiperSwitch;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothDialog dialog;
	private BlueAdapter blueAdapter;
	private BluetoothDevice device;// 当前地锁
	private boolean locked;// 开关最后的状态
	/**
	 * True only between startLeScan and stopLeScan, so a second stop request, from the timer or
	 * from a tap, does nothing.
	 */
	private boolean mScanning;
	/**
	 * Bound to the looper of the thread that constructs the fragment. Scan results and toasts from
	 * Bluetooth callback threads are moved through it.
	 */
	private Handler mHandler = new Handler();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lock_fragment, container, false);
		title = (TextView) view.findViewById(R.id.title_title);
		title.setText("地锁");
		back = (ImageView) view.findViewById(R.id.title_back);
		back.setVisibility(View.GONE);
		add_pop = (ImageView) view.findViewById(R.id.title_add);
		add_pop.setVisibility(View.VISIBLE);
		add_pop.setOnClickListener(this);
		current = (TextView) view.findViewById(R.id.lock_current);
		wiperSwitch = (WiperSwitch) view.findViewById(R.id.lock_switch);
		wiperSwitch.setOnChangedListener(this);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_add:
			if (mBluetoothAdapter == null) {
				Toast.makeText(getActivity(), "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
			} else if (!mBluetoothAdapter.isEnabled()) {
				Toast.makeText(getActivity(), "请先打开蓝牙", Toast.LENGTH_SHORT).show();
			} else {
				showBluetoothDialog();
			}
			break;
		}
	}

	private void showBluetoothDialog() {
		// A new dialog and adapter are created on each tap, so the device list starts empty every
		// time.
		dialog = new BluetoothDialog(getActivity(), mHandler);
		ListView list = (ListView) dialog.findViewById(R.id.bluetoothle_list);
		blueAdapter = new BlueAdapter(getActivity());
		list.setAdapter(blueAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The scan stops before the dialog closes, so no more results are posted into this
				// list.
				scanLeDevice(false);
				dialog.dismiss();
				device = blueAdapter.devices.get(position);
				// Devices that advertise no name are shown by their MAC address.
				current.setText(device.getName() != null ? device.getName() : device.getAddress());
				BluetoothLock lock = new BluetoothLock();
				lock.setBluetooth_mac(device.getAddress());
				lock.setBluetooth_name(device.getName());
				lock.setPhone(ShareDataTool.getUser(getActivity()));
				lock.setTypeString("bind");
				new DB(getActivity()).addbluetoothLockRegister(lock);
			}
		});
		scanLeDevice(true);
	}

	private void scanLeDevice(boolean enable) {
		if (enable) {
			// 扫描一段时间后停止
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scanLeDevice(false);
				}
			}, SCAN_PERIOD);
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else if (mScanning) {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice found, int rssi, byte[] scanRecord) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The scan can report the same device more than once, so the contains check
					// keeps one row per device. The change runs on the handler's thread because
					// the adapter backs a ListView.
					if (!blueAdapter.devices.contains(found)) {
						blueAdapter.devices.add(found);
						blueAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	};

	@Override
	public void OnChanged(WiperSwitch wiperSwitch, final boolean checkStatus) {
		// 松手时开关报告状态，状态没变时不操作
		if (checkStatus == locked) {
			return;
		}
		// locked is updated before the device check. A change made with no lock chosen is still
		// remembered, so flipping back later counts as no change.
		locked = checkStatus;
		if (device == null) {
			Toast.makeText(getActivity(), "请先选择地锁", Toast.LENGTH_SHORT).show();
			return;
		}
		// 1 上锁，0 开锁
		final byte value = (byte) (checkStatus ? 1 : 0);
		device.connectGatt(getActivity(), false, new BluetoothGattCallback() {
			// Guards showResult. After a failure or a finished write, disconnect can bring another
			// STATE_DISCONNECTED callback, and without this flag that callback would toast a
			// second result.
			private boolean done;// 结果只报一次

			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					gatt.discoverServices();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					// 连接失败或断开：报失败并释放连接
					showResult(gatt, false);
				}
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				BluetoothGattService service = gatt.getService(SERVICE_UUID);
				BluetoothGattCharacteristic serial = service == null ? null : service.getCharacteristic(SERIAL_UUID);
				if (serial == null) {
					showResult(gatt, false);
					return;
				}
				serial.setValue(new byte[] { value });
				// A false return means the write never started, so no onCharacteristicWrite will
				// follow and the failure is reported here.
				if (!gatt.writeCharacteristic(serial)) {
					showResult(gatt, false);
				}
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
				showResult(gatt, status == BluetoothGatt.GATT_SUCCESS);
			}

			private void showResult(BluetoothGatt gatt, final boolean ok) {
				if (done) {
					return;
				}
				done = true;
				gatt.disconnect();
				gatt.close();
				// GATT callbacks run off the main thread, so the toast is posted through mHandler.
				// checkStatus picks the word: true with ok false gives "上锁失败".
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						String text = checkStatus ? "上锁" : "开锁";
						Toast.makeText(getActivity(), text + (ok ? "成功" : "失败"), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
}
