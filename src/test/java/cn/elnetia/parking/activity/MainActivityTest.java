/*
 * Robolectric tests for MainActivity. They cover bottom-tab switching, where each tab is a
 * fragment found by tag and the lock tab is the one the back key returns to; back-press exit
 * timing; the person tab in logged-out and logged-in state; the lock tab's Bluetooth scan, lock
 * choice and GATT writes; and both WiperSwitch classes. Each test calls start(), or builds the
 * activity itself, before using the helpers, which all read the shared activity field.
 */
package cn.elnetia.parking.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import cn.elnetia.parking.activity.fragment.DBHelper;
import cn.elnetia.parking.activity.fragment.MapFindFragment;
import cn.elnetia.parkinglock.utils.ShareDataTool;
import com.baidu.mapapi.map.MapView;
import com.dtr.zxing.activity.CaptureActivity;
import com.example.parkinglock.R;
import com.umeng.message.PushAgent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity activity;

	private View start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The lock tab is shown at start, so its view is where the lock-tab tests begin.
		return frag("LockFragment").getView();
	}

	private Fragment frag(String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private boolean lockShown() {
		return frag("LockFragment").isVisible();
	}

	private View tab(int radio, String tag) {
		((RadioButton) activity.findViewById(radio)).performClick();
		// Idling commits the tab's fragment transaction. A null tag returns null for callers that
		// only need the switch to happen.
		shadowOf(getMainLooper()).idle();
		return tag == null ? null : frag(tag).getView();
	}

	private void opens(View clicked, Class<?> target) {
		// The view must be visible, so a hidden button cannot pass. getNextStartedActivity
		// consumes the started intent, so each call checks the next start in order.
		assertTrue(clicked.isShown());
		clicked.performClick();
		assertEquals(target.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private void popupOpens(View page, int item, Class<?> target) {
		page.findViewById(R.id.title_add).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		opens(pop.getContentView().findViewById(item), target);
		// Choosing a popup item must also dismiss the popup.
		assertFalse(pop.isShowing());
	}

	private static void touch(View v, int action, float x) {
		// Every event has time 0 and y 5; only x and the action vary.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 5, 0));
	}

	private static void slide(View v, float from, float to) {
		// For example, slide(v, 5, 150) sends down at 5, moves to 77.5 and 150, then up at 150.
		touch(v, MotionEvent.ACTION_DOWN, from);
		touch(v, MotionEvent.ACTION_MOVE, (from + to) / 2);
		touch(v, MotionEvent.ACTION_MOVE, to);
		touch(v, MotionEvent.ACTION_UP, to);
	}

	@Test
	public void startShowsLockTabAndBackPopsTabsThenExitsOnSecondPressWithin2s() {
		start();
		assertTrue(lockShown());
		for (int id : new int[] { R.id.main_bottom_lock, R.id.main_bottom_find, R.id.main_bottom_warrant, R.id.main_bottom_person })
			assertTrue(activity.findViewById(id).isShown());
		// The activity is expected to have enabled the push agent by the end of setup.
		assertTrue(PushAgent.getInstance(activity).isEnabled());

		tab(R.id.main_bottom_person, "PersonInfoFragment");
		assertFalse(lockShown());
		// Back from another tab pops to the lock tab, re-checks its radio button and shows no
		// toast.
		activity.onBackPressed();
		assertTrue(lockShown());
		assertNull(frag("PersonInfoFragment"));
		assertTrue(((RadioButton) activity.findViewById(R.id.main_bottom_lock)).isChecked());
		assertFalse(activity.isFinishing());
		assertNull(ShadowToast.getLatestToast());

		activity.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// At 2000 ms the first press has expired: the press shows a second toast instead of
		// exiting. A press 1900 ms later is inside the window and finishes the activity.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
		activity.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreatedMainKeepsOneLockTab() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.recreate();
		activity = main.get();
		// Recreation must restore the existing lock tab, not add a second back-stack entry.
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(lockShown());
	}

	@Test
	public void findTabShowsMapAndOtherTabsReplaceIt() {
		start();
		assertNull(frag("MapFragmentDemo"));
		// The find tab's fragment is tagged MapFragmentDemo, not by its class name.
		View page = tab(R.id.main_bottom_find, "MapFragmentDemo");
		assertTrue(frag("MapFragmentDemo") instanceof MapFindFragment);
		View map = page.findViewById(R.id.mapfind_map);
		assertTrue(map instanceof MapView && map.isShown());
		assertFalse(lockShown());

		tab(R.id.main_bottom_person, null);
		// Switching tabs replaces the previous fragment, so the map and person fragments are
		// removed, not just hidden.
		assertNull(frag("MapFragmentDemo"));
		assertTrue(frag("PersonInfoFragment").isVisible());
		tab(R.id.main_bottom_lock, null);
		assertTrue(lockShown());
		assertNull(frag("PersonInfoFragment"));
	}

	@Test
	public void personTabLoggedOutOffersLoginAndRegisterAndPopupAsksLogin() {
		start();
		View page = tab(R.id.main_bottom_person, "PersonInfoFragment");
		assertEquals(View.GONE, page.findViewById(R.id.username_show).getVisibility());
		opens(page.findViewById(R.id.person_login), LoginActivity.class);
		opens(page.findViewById(R.id.person_register), RegisterActivity.class);
		popupOpens(page, R.id.pop_serser_war, LoginActivity.class);
		popupOpens(page, R.id.pop_shouquan_war, LoginActivity.class);
	}

	@Test
	public void personTabLoggedInShowsPhoneAndRowsAndPopupOpenTheirPages() {
		// Saving the user before start puts the person tab in logged-in state.
		ShareDataTool.saveUser(app, "13800138000");
		start();
		View page = tab(R.id.main_bottom_person, "PersonInfoFragment");
		TextView user = page.findViewById(R.id.username_show);
		assertTrue(user.isShown());
		assertEquals("13800138000", user.getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.person_login).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.person_register).getVisibility());
		opens(page.findViewById(R.id.scan_lock), CaptureActivity.class);
		opens(page.findViewById(R.id.lock_list), MyLockListActivity.class);
		opens(page.findViewById(R.id.person_intrduce), SuggestActivity.class);
		opens(page.findViewById(R.id.person_verson), SysActivity.class);
		popupOpens(page, R.id.pop_serser_war, CaptureActivity.class);
		popupOpens(page, R.id.pop_shouquan_war, GrantActivity.class);
	}

	@Test
	public void lockTabToastsWhenBluetoothOffOrAbsentOrNoLockChosen() {
		View page = start();
		page.findViewById(R.id.title_add).performClick();
		// With the adapter left off, the add button only toasts ("turn on Bluetooth first") and
		// opens no scan dialog.
		assertEquals("请先打开蓝牙", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		slide(page.findViewById(R.id.lock_switch), 5, 150);
		// Sliding the switch with no lock chosen toasts "choose a lock first".
		assertEquals("请先选择地锁", ShadowToast.getTextOfLatestToast());

		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		// A new activity is needed because Bluetooth support is checked when the add button is
		// pressed on a fresh lock tab; the toast reads "device does not support Bluetooth".
		start().findViewById(R.id.title_add).performClick();
		assertEquals("设备不支持蓝牙", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lockTabScansChoosesAndRecordsLockThenSlidingWritesOverGatt() {
		// The scan and connect permissions must be granted, or the scan dialog is not expected to
		// open.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		View page = start();
		page.findViewById(R.id.title_add).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		BluetoothDevice plain = adapter.getRemoteDevice("00:11:22:33:44:55");
		BluetoothDevice lock = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(lock).setName("Lock-6");
		// Exactly one LE scan must be running; its callback receives the simulated results.
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		scan.onLeScan(plain, -60, new byte[0]);
		// The same device reported twice gives one row, and rows keep first-seen order. A device
		// without a name is listed by its MAC.
		scan.onLeScan(plain, -61, new byte[0]);
		scan.onLeScan(lock, -50, new byte[0]);
		shadowOf(getMainLooper()).idle();
		ListView list = dialog.findViewById(R.id.bluetoothle_list);
		assertEquals(2, list.getAdapter().getCount());
		String[] rows = new String[2];
		for (int i = 0; i < 2; i++)
			rows[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.blue_macaddress)).getText().toString();
		assertArrayEquals(new String[] { "00:11:22:33:44:55", "Lock-6" }, rows);

		// Choosing a row closes the dialog, shows the lock's name and stores its MAC once as
		// "bind".
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertFalse(dialog.isShowing());
		assertEquals("Lock-6", ((TextView) page.findViewById(R.id.lock_current)).getText().toString());
		try (Cursor c = new DBHelper(app).getReadableDatabase().rawQuery("select mac, type from bluetoothh_device", null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("00:11:22:33:44:66", c.getString(0));
			assertEquals("bind", c.getString(1));
		}

		// The service and its writable characteristic the lock tab writes to; a service without
		// them would give the connection nothing to write.
		BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		View sw = page.findViewById(R.id.lock_switch);
		float[][] slides = { { 5, 150 }, { 150, 5 }, { 5, 150 } };
		String[] toasts = { "上锁成功", "开锁成功", "上锁失败" };
		for (int i = 0; i < 3; i++) {
			slide(sw, slides[i][0], slides[i][1]);
			List<BluetoothGatt> gatts = shadowOf(lock).getBluetoothGatts();
			// Every slide opens a fresh GATT connection, and every one must be closed afterwards.
			assertEquals("one connection per slide", i + 1, gatts.size());
			BluetoothGatt gatt = gatts.get(i);
			if (i < 2) {
				shadowOf(gatt).addDiscoverableService(service);
				shadowOf(gatt).notifyConnection(lock.getAddress());
				// Sliding right writes byte 1 and reports a successful lock; sliding left writes 0
				// and reports a successful unlock.
				assertArrayEquals(new byte[] { (byte) (i == 0 ? 1 : 0) }, shadowOf(gatt).getLatestWrittenBytes());
			} else { // the lock is out of reach: the connection fails
				// A nonzero status with a disconnect makes the third slide report that locking
				// failed.
				shadowOf(lock).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
			}
			shadowOf(getMainLooper()).idle();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			// Exactly one toast per slide.
			assertEquals(i + 1, ShadowToast.shownToastCount());
			assertTrue(shadowOf(gatt).isClosed());
		}
	}

	@Test
	public void wiperSwitchesTurnOnAndOffBySlidingAndSetChecked() {
		start();
		List<Boolean> heard = new ArrayList<>();
		WiperSwitch a = new WiperSwitch(activity);
		a.setOnChangedListener((s, on) -> heard.add(on));
		cn.elnetia.parking.activity.fragment.WiperSwitch b = new cn.elnetia.parking.activity.fragment.WiperSwitch(activity);
		b.setOnChangedListener((s, on) -> heard.add(on));
		// The two WiperSwitch classes share no type, so each view is paired with its setChecked,
		// letting one loop body drive both.
		Object[][] copies = { { a, (Consumer<Boolean>) a::setChecked }, { b, (Consumer<Boolean>) b::setChecked } };
		for (Object[] copy : copies) {
			View sw = (View) copy[0];
			@SuppressWarnings("unchecked")
			Consumer<Boolean> setChecked = (Consumer<Boolean>) copy[1];
			heard.clear();
			slide(sw, 5, 150);
			slide(sw, 150, 5);
			// Each slide fires the listener once on release: true after sliding right, false after
			// sliding left.
			assertEquals("once per slide, on release", List.of(true, false), heard);
			shadowOf(sw).clearWasInvalidated();
			touch(sw, MotionEvent.ACTION_DOWN, 150);
			touch(sw, MotionEvent.ACTION_UP, 152);
			// A tap that ends at x 152, on the right half, turns the switch on and must redraw it.
			assertEquals("a tap on the right half turns it on", List.of(true, false, true), heard);
			assertTrue(shadowOf(sw).wasInvalidated());
			shadowOf(sw).clearWasInvalidated();
			setChecked.accept(false);
			assertTrue(shadowOf(sw).wasInvalidated());
			// Off draws the drawable/open1 bitmap; on must not.
			assertTrue(drawn(sw).contains("drawable/open1"));
			setChecked.accept(true);
			assertFalse(drawn(sw).contains("drawable/open1"));
		}
	}

	/** What the view draws: the legacy canvas names each bitmap. */
	private static String drawn(View v) {
		// A 1×1 bitmap is enough, since only the canvas description is read.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		v.draw(canvas);
		return shadowOf(canvas).getDescription();
	}
}
