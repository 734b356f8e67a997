/*
 * Shows an untitled dialog holding a cancel button and a device list, and displays itself as soon
 * as it is constructed; the cancel button only dismisses it.
 */
package cn.elnetia.parking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.example.parkinglock.R;

public class BluetoothDialog extends Dialog implements View.OnClickListener {
	private TextView cancel;
	private ListView blue_list;
	private Context context;
	private Handler handler;

	public BluetoothDialog(Context context,Handler handler) {
		super(context);
		// Must run before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.handler=handler;
		this.context=context;
		setContentView(R.layout.blue_dialog);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		initview();
		// Callers get a visible dialog from construction alone.
		show();
	}

	private void initview() {
		cancel = (TextView) findViewById(R.id.bluetooth_cancel);
		blue_list= (ListView) findViewById(R.id.bluetoothle_list);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	// 取消：关闭对话框
	dismiss();
	}
}
