/*
 * Feeds a list view with Bluetooth devices, labelling each row with the device name or, when the
 * name is null, its hardware address. Callers add to the public devices list directly, and
 * getCount reads its size each time the view asks, so rows reflect the list as it stands at that
 * moment. Rows reuse inflated views through a holder kept in each view's tag.
 */
package cn.elnetia.parking.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.parkinglock.R;

import java.util.ArrayList;

public class BlueAdapter extends BaseAdapter {
	public ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private Context context;

	public BlueAdapter(Context contexts) {
		this.context = contexts;
	}

	@Override
	public int getCount() {
		Log.e("asd", "长度" + devices.size());
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the device; read devices.get(position) to get the device
		// itself.
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.bluetoothlist_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.blue_macaddress);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BluetoothDevice device = devices.get(position);
		viewHolder.address.setText(device.getName() != null ? device.getName() : device.getAddress());
		return convertView;
	}

	class ViewHolder {
		TextView address;
	}

}
