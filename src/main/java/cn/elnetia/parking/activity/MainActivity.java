/*
 * Hosts the bottom-tab screen. A LockFragment is added once as the bottom back-stack entry, and
 * each other tab hides it and adds a fresh fragment on top. The RadioGroup listener trims the back
 * stack down to that bottom entry before switching, so a tab switch leaves one tab fragment above
 * the lock page. Back either pops toward the lock page and re-checks its tab, or, when the lock
 * page is showing, needs a second press within two seconds to finish. onCreate also enables push
 * and logs its state and registration id.
 */
package cn.elnetia.parking.activity;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.elnetia.parking.activity.fragment.LockFragment;
import cn.elnetia.parking.activity.fragment.MapFindFragment;
import cn.elnetia.parking.activity.fragment.PersonInfoFragment;
import cn.elnetia.parking.activity.fragment.WarrantFragment;

import com.example.parkinglock.R;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class MainActivity extends FragmentActivity implements
		android.view.View.OnClickListener {
	private RadioGroup group;
	private RadioButton lock, find, warrant, person;
	private FragmentManager fmgr;
	private PopupWindow menuWindow;
	private boolean mScanning;
	private View fragmentView;
	private BluetoothAdapter mBluetoothAdapter;
	private Handler mHandler;
	private boolean flag = true;
	private boolean canExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the screen awake while this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; calling it after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		boolean enabled = mPushAgent.isEnabled();
		Log.e("asd", "推送是否启动" + enabled);

		String device_token = UmengRegistrar.getRegistrationId(this);
		Log.e("asd", "设备token" + device_token);
		fmgr = this.getSupportFragmentManager();

		initView();
		// 重建时地锁页已由 FragmentManager 恢复
		if (savedInstanceState == null) {
			initFragment();
		}

	}

	/**
	 * The lock page is put on the back stack so it becomes the bottom entry that
	 * popAllFragmentExceptTheBottomOne keeps and that the other tabs hide.
	 */
	private void initFragment() {
		FragmentTransaction ft = fmgr.beginTransaction();
		LockFragment lockFragment = new LockFragment();
		ft.add(R.id.main_fragment, lockFragment, "LockFragment");
		ft.addToBackStack("LockFragment");
		ft.commit();
	}

	private void initView() {
		group = (RadioGroup) findViewById(R.id.main_rg);
		lock = (RadioButton) findViewById(R.id.main_bottom_lock);
		find = (RadioButton) findViewById(R.id.main_bottom_find);
		warrant = (RadioButton) findViewById(R.id.main_bottom_warrant);
		person = (RadioButton) findViewById(R.id.main_bottom_person);
		fragmentView = findViewById(R.id.main_fragment);
		group.setOnCheckedChangeListener(listener);
	}

	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			switch (checkedId) {
			case R.id.main_bottom_lock:
				// Nothing happens when the lock page is already visible. Otherwise, popping back
				// to the bottom entry removes the tab fragment and the lock page shows again.
				if (fmgr.findFragmentByTag("LockFragment") != null
						&& fmgr.findFragmentByTag("LockFragment").isVisible()
						|| !flag) {

				} else {


						popAllFragmentExceptTheBottomOne();
					
					
				}

				break;
			case R.id.main_bottom_find:
				// Each non-lock tab first trims the stack, then hides the lock page and adds a new
				// fragment in one transaction. That transaction is recorded on the back stack, so
				// a pop undoes both.
				popAllFragmentExceptTheBottomOne();
				FragmentTransaction ft3 = fmgr.beginTransaction();
				ft3.hide(fmgr.findFragmentByTag("LockFragment"));

				MapFindFragment findFragment = new MapFindFragment();
				ft3.add(R.id.main_fragment, findFragment, "MapFragmentDemo");
				ft3.addToBackStack("WarrantFragment");
				ft3.commit();
				break;
			case R.id.main_bottom_warrant:
				popAllFragmentExceptTheBottomOne();
				FragmentTransaction ft1 = fmgr.beginTransaction();
				ft1.hide(fmgr.findFragmentByTag("LockFragment"));
				WarrantFragment warantFragment = new WarrantFragment();

				ft1.add(R.id.main_fragment, warantFragment, "WarrantFragment");
				ft1.addToBackStack("WarrantFragment");
				ft1.commit();
				break;
			case R.id.main_bottom_person:
				popAllFragmentExceptTheBottomOne();
				FragmentTransaction ft2 = fmgr.beginTransaction();
				ft2.hide(fmgr.findFragmentByTag("LockFragment"));
				PersonInfoFragment personInfoFragment = new PersonInfoFragment();
				ft2.add(R.id.main_fragment,
						personInfoFragment,
						"PersonInfoFragment");
				ft2.addToBackStack("WarrantFragment");
				ft2.commit();
				break;
			}
		}

		private void popAllFragmentExceptTheBottomOne() {
			// Pops every entry above the first. With the lock page plus one tab fragment, the
			// count is 2 - 1 = 1 pop; with only the lock page it is 0, and an empty stack gives
			// -1, so the loop does nothing. popBackStack only enqueues each pop, and the
			// transaction committed next runs after them.
			int count = fmgr.getBackStackEntryCount() - 1;
			for (int i = 0; i < count; i++) {
				fmgr.popBackStack();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {} 
	}

	@Override
	public void onBackPressed() {
		// On the lock page the default pop would remove the bottom entry itself, so Back is
		// intercepted. The first press arms canExit and schedules message 0 to clear it after 2000
		// ms; a second press within that time finishes the activity.
		if(fmgr.findFragmentByTag("LockFragment") != null && fmgr.findFragmentByTag("LockFragment").isVisible())
		{
		if (canExit) {
			finish();
		} else {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			canExit = true;
			handler.sendEmptyMessageDelayed(0, 2000);
		}
		

		}
		else
		{
			super.onBackPressed();
			// back returns to the lock tab, so its bottom tab is the checked one again
			lock.setChecked(true);
		}

	

	}
	/**
	 * Clears canExit when the delayed message from onBackPressed arrives, ending the two-second
	 * exit window.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			canExit = false;
		};

	};

}
