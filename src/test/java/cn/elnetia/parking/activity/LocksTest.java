/*
 * Robolectric tests for the lock owner's screens: the my-locks list, granting a lock to another
 * phone number, picking a lock address on the map, and the warrant tab of MainActivity, which
 * lists grants made by the user and grants made to the user. Most tests log in through
 * ServerSupport and rely on fixed accounts and locks that the assertions expect from the server.
 * Some tests also create grants directly on the server before they check the screens. Helpers read
 * list rows through the adapter, read back the local bluetoothh_device table, and count open
 * SQLite databases so a test can check that a screen closes what it opens.
 */
package cn.elnetia.parking.activity;

import static android.os.Looper.getMainLooper;
import static cn.elnetia.parking.ServerSupport.idleUntil;
import static cn.elnetia.parking.ServerSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.elnetia.parking.ServerSupport;
import cn.elnetia.parking.activity.fragment.DBHelper;

import com.example.parkinglock.R;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My locks, grant, lock address and the warrant tab. */
@RunWith(RobolectricTestRunner.class)
public class LocksTest {
	/**
	 * Lock MACs the server data is expected to hold: A1 and A2 are the bound locks of 13800000001,
	 * and C1 is the lock that 13800000003 grants in the warrant test.
	 */
	private static final String A1 = "00:11:22:33:44:55", A2 = "00:11:22:33:44:56", C1 = "00:11:22:33:44:58";
	private final Application app = RuntimeEnvironment.getApplication();

	/** "mac type" of every row of the local lock table. */
	private List<String> stored() {
		List<String> rows = new ArrayList<>();
		// Ordering by id gives the rows in insertion order, so a list comparison catches both a
		// duplicated row and a changed type.
		try (Cursor c = new DBHelper(app).getReadableDatabase().rawQuery("select mac, type from bluetoothh_device order by id", null)) {
			while (c.moveToNext())
				rows.add(c.getString(0) + " " + c.getString(1));
		}
		return rows;
	}

	/** Databases opened and not closed yet. */
	private static int openDatabases() throws Exception {
		// getActiveDatabases is not public, so it is reached by reflection; it is static, hence
		// invoke(null). Tests take this count before and after a screen loads, and it must not
		// grow.
		Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
		active.setAccessible(true);
		int open = 0;
		for (Object db : (List<?>) active.invoke(null))
			if (((SQLiteDatabase) db).isOpen())
				open++;
		return open;
	}

	private static String text(ListView list, int position, int id) {
		// Builds a fresh row through the adapter with no convertView, so any position can be read
		// whether or not the ListView has laid it out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static void loadMyLocks(int count) throws Exception {
		// Loading this screen fills the local lock table, as the first test shows. GrantActivity's
		// lock-name popup needs those rows, so the grant tests call this first.
		ListView list = Robolectric.buildActivity(MyLockListActivity.class).setup().get().findViewById(R.id.my_locklistview);
		idleUntil(() -> list.getCount() == count);
	}

	/** Opens the lock-name popup and taps the row at that position. */
	private static void chooseLock(GrantActivity grant, int position, String name) throws Exception {
		grant.findViewById(R.id.grantname_sure).performClick();
		// The popup is looked up through the application shadow because it is not part of the
		// activity's view tree.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView names = popup.getContentView().findViewById(R.id.pop_mylockname_lv);
		// The popup's list is filled on the main looper, so the test idles before it checks the
		// row count.
		shadowOf(getMainLooper()).idle();
		assertTrue(names.getCount() > position);
		// The position is passed as both the position and the id. The view handed over is a fresh
		// adapter row, which is enough for the item click listener.
		names.performItemClick(names.getAdapter().getView(position, null, names), position, position);
		TextView field = grant.findViewById(R.id.grant_editname);
		idleUntil(() -> name.equals(field.getText().toString()));
		// After a row is chosen, its name lands in grant_editname and the popup must have closed.
		assertFalse(popup.isShowing());
	}

	private static View warrantView(MainActivity main) {
		main.findViewById(R.id.main_bottom_warrant).performClick();
		// Idling commits the fragment transaction started by the tab click; without it, the
		// WarrantFragment lookup returns null.
		shadowOf(getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag("WarrantFragment").getView();
	}

	private static void serverGrant(String owner, String mac, String customer, String address) throws Exception {
		// Creates a grant straight through the server, bypassing the UI. The values are joined
		// into the form as they are, so the values passed here contain nothing that needs
		// escaping.
		String answer = ServerSupport.call("http://share.parking.example/servlet/ParklockServlet", "search_type=grant&search_syzmobile=" + owner
				+ "&search_mac=" + mac + "&search_customerMobile=" + customer + "&search_address=" + address, null);
		// A successful answer contains the quoted code "0"; the whole answer is the failure
		// message.
		assertTrue(answer, answer.contains("\"0\""));
	}

	@Test
	public void myLocksAreListedAndStoredOnceAsBind() throws Exception {
		login(app, "13800000001");
		// The screen is loaded twice: the second load must neither add rows to the local table
		// (still exactly two "bind" rows) nor leave databases open.
		for (int load = 0; load < 2; load++) {
			int open = openDatabases();
			ListView list = Robolectric.buildActivity(MyLockListActivity.class).setup().get().findViewById(R.id.my_locklistview);
			idleUntil(() -> list.getCount() == 2);
			assertTrue("databases closed", openDatabases() <= open);
			assertEquals("地锁A1", text(list, 0, R.id.mylock_name));
			assertEquals("北京市海淀区中关村大街1号地下车位A1", text(list, 0, R.id.mylock_address));
			assertEquals("地锁A2", text(list, 1, R.id.mylock_name));
			assertEquals(List.of(A1 + " bind", A2 + " bind"), stored());
		}
	}

	@Test
	public void grantSendsChosenLockPhoneAddressAndTimesAndOwnerSeesIt() throws Exception {
		// Account 13800000002 is expected to own a single lock, 地锁B1.
		login(app, "13800000002");
		loadMyLocks(1);
		GrantActivity grant = Robolectric.buildActivity(GrantActivity.class).setup().get();
		chooseLock(grant, 0, "地锁B1");
		((EditText) grant.findViewById(R.id.grant_editphone)).setText("13710310011");
		// nanoTime makes the address unique, so the new grant can be told apart from grants left
		// on the server by earlier runs.
		String address = "LocksTest grant " + System.nanoTime();
		((EditText) grant.findViewById(R.id.grant_editmap)).setText(address);
		EditText start = grant.findViewById(R.id.time_grantstart), end = grant.findViewById(R.id.time_grantend);
		start.performClick();
		// Accepting the start dialog unchanged must give 2015年5月23日 17:44, the value the picker
		// dialog starts with in this run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("2015年5月23日 17:44", start.getText().toString());
		end.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(2015, 5, 1);
		((TimePicker) dialog.findViewById(R.id.timepicker)).setHour(8);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("2015年6月1日 08:44", end.getText().toString());

		grant.findViewById(R.id.grant_submit).performClick();
		idleUntil(() -> "授权成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful grant returns to MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(grant).getNextStartedActivity().getComponent().getClassName());

		ListView mine = warrantView(Robolectric.buildActivity(MainActivity.class).setup().get()).findViewById(R.id.warListView);
		// The owner's warrant list is polled until its last row carries this grant's address, so
		// the newest grant is expected at the end of the list.
		idleUntil(() -> mine.getCount() > 0 && text(mine, mine.getCount() - 1, R.id.wargrant_address).equals(address));
		int row = mine.getCount() - 1;
		assertEquals("地锁B1", text(mine, row, R.id.wargrant_name));
		assertEquals("2015年5月23日 17:44", text(mine, row, R.id.wargrant_starttime));
		assertEquals("2015年6月1日 08:44", text(mine, row, R.id.wargrant_endtime));
	}

	@Test
	public void grantOfAnotherOwnersLockOrWithoutCustomerIsRefused() throws Exception {
		login(app, "13800000003");
		// Inserts A1, a lock of another account, as "bind" before the my-locks load, so the grant
		// popup offers it at position 0 and the account's own lock 地锁C1 at position 1.
		ContentValues foreign = new ContentValues();
		foreign.put("name", "地锁A1");
		foreign.put("mac", A1);
		foreign.put("type", "bind");
		new DBHelper(app).getWritableDatabase().insert("bluetoothh_device", null, foreign);
		loadMyLocks(1);
		GrantActivity grant = Robolectric.buildActivity(GrantActivity.class).setup().get();
		chooseLock(grant, 0, "地锁A1");
		((EditText) grant.findViewById(R.id.grant_editphone)).setText("13710310031");
		grant.findViewById(R.id.grant_submit).performClick();
		// The server refuses a lock the user does not own (the toast reads "this lock does not
		// belong to you").
		idleUntil(() -> "该车位锁不属于您".equals(ShadowToast.getTextOfLatestToast()));

		chooseLock(grant, 1, "地锁C1");
		((EditText) grant.findViewById(R.id.grant_editphone)).setText("");
		grant.findViewById(R.id.grant_submit).performClick();
		idleUntil(() -> "被授权人手机号不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refusal may leave the grant screen.
		assertNull(shadowOf(grant).getNextStartedActivity());
	}

	@Test
	public void grantHelpersSplitAndConvert() {
		// spliteString(text, separator, "index" or "last", "front" or "back") cuts at the first
		// ("index") or last ("last") separator and keeps the part before ("front") or after
		// ("back"). For example, "a:b:c" cut at the first ":" and kept after gives "b:c".
		assertEquals("2015年5月23", GrantActivity.spliteString("2015年5月23日 17:44", "日", "index", "front"));
		assertEquals("b:c", GrantActivity.spliteString("a:b:c", ":", "index", "back"));
		assertEquals("a:b", GrantActivity.spliteString("a:b:c", ":", "last", "front"));
		assertEquals("c", GrantActivity.spliteString("a::c", "::", "last", "back"));
		// A separator that is not found gives an empty string in both modes.
		assertEquals("", GrantActivity.spliteString("abc", ":", "index", "front"));
		assertEquals("", GrantActivity.spliteString("abc", ":", "last", "back"));
		// The activity is only constructed, with no setup, so the conversion runs without
		// onCreate. The Chinese date form becomes "2015-5-23 17:44".
		assertEquals("2015-5-23 17:44", Robolectric.buildActivity(GrantActivity.class).get().getCalendarByInint("2015年5月23日 17:44"));
	}

	/** Taps the grant screen's map button, long-presses the map at that share of its size and goes back. */
	private static String pickOnMap(GrantActivity grant, float where) {
		// The map button must start LockAddressActivity for a result; a requestCode of 0 or more
		// confirms it was started that way.
		grant.findViewById(R.id.grantmap_sure).performClick();
		ShadowActivity.IntentForResult started = shadowOf(grant).getNextStartedActivityForResult();
		assertEquals(LockAddressActivity.class.getName(), started.intent.getComponent().getClassName());
		assertTrue("started for a result", started.requestCode >= 0);
		LockAddressActivity lockAddress = Robolectric.buildActivity(LockAddressActivity.class, started.intent).setup().get();
		View map = lockAddress.findViewById(R.id.map_blue_address);
		long now = SystemClock.uptimeMillis();
		// ACTION_DOWN records the touch point on the map. The following long click reports that
		// point, so "where" picks the spot: 0.5 is the centre, and 0.2 is up and to the left of
		// it.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() * where, map.getHeight() * where, 0));
		assertTrue(map.performLongClick());
		shadowOf(getMainLooper()).idle();
		// LockAddressActivity shows the picked address as a toast, and that text is what is
		// expected back in the grant field.
		String address = ShadowToast.getTextOfLatestToast();
		lockAddress.findViewById(R.id.title_back).performClick();
		assertTrue(lockAddress.isFinishing());
		// Passes the finished activity's result back to the grant screen, as the framework would
		// on return.
		shadowOf(grant).receiveResult(started.intent, shadowOf(lockAddress).getResultCode(), shadowOf(lockAddress).getResultIntent());
		return address;
	}

	@Test
	public void mapLongPressAddressReturnsToGrantAddressField() {
		GrantActivity grant = Robolectric.buildActivity(GrantActivity.class).setup().get();
		EditText field = grant.findViewById(R.id.grant_editmap);
		String first = pickOnMap(grant, 0.5f);
		// Addresses are expected to be coordinate text that starts with 北纬 ("north latitude").
		assertTrue(first, first.startsWith("北纬"));
		assertEquals(first, field.getText().toString());
		// with an address in the field, a new point still comes back and replaces it
		String second = pickOnMap(grant, 0.2f);
		assertNotEquals(first, second);
		assertEquals(second, field.getText().toString());
	}

	@Test
	public void warrantTabListsGrantsToMeStoresThemAndPullDownReloads() throws Exception {
		String customer = "13710310041";
		login(app, customer);
		// Owner 13800000003 grants C1 to the logged-in customer on the server before the tab
		// loads.
		serverGrant("13800000003", C1, customer, "LocksTest-4-first");
		View warrant = warrantView(Robolectric.buildActivity(MainActivity.class).setup().get());
		// Counted after the tab has loaded its own list, so only the "granted to me" load is
		// checked for closing its databases.
		int open = openDatabases();
		// This radio button switches to the grants-to-me list and hides the user's own grants
		// list.
		warrant.findViewById(R.id.warrant_donot_rb).performClick();
		ListView toMe = warrant.findViewById(R.id.otherwarListView);
		assertEquals(View.GONE, warrant.findViewById(R.id.warListView).getVisibility());
		idleUntil(() -> toMe.getCount() == 1);
		assertTrue("databases closed", openDatabases() <= open);
		assertEquals("地锁C1", text(toMe, 0, R.id.wargrant_name1));
		assertEquals("LocksTest-4-first", text(toMe, 0, R.id.wargrant_address1));
		// A lock granted to the user is stored locally with type "grant".
		assertEquals(List.of(C1 + " grant"), stored());

		serverGrant("13800000003", C1, customer, "LocksTest-4-second");
		long now = SystemClock.uptimeMillis();
		// Drags 200 px down from near the list's top, the pull-down gesture that makes the list
		// reload.
		toMe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 5, 0));
		toMe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 205, 0));
		toMe.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, 205, 0));
		// Two seconds of looper time let the pull-to-refresh delays and animations run before the
		// reload's answer is awaited.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		idleUntil(() -> toMe.getCount() == 2);
		assertEquals("LocksTest-4-second", text(toMe, 1, R.id.wargrant_address1));
		// After the reload the list shows both grants of the same lock, yet the local table still
		// holds C1 only once.
		assertEquals(List.of(C1 + " grant"), stored());
	}

	@Test
	public void warrantAddPopupOpensLoginWhenLoggedOut() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View warrant = warrantView(main);
		// Logged out, both popup items must close the popup and open LoginActivity.
		for (int item : new int[] { R.id.pop_shouquan_war, R.id.pop_serser_war }) {
			warrant.findViewById(R.id.title_add).performClick();
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(item).performClick();
			assertFalse(popup.isShowing());
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// the logged-out list request fails; let its answer arrive within this test
		idleUntil(() -> "网络连接失败,请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void warrantAnswerArrivingAfterTheTabIsLeftIsDropped() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// open the tab and leave it before the main looper runs the list's (failed) answer
		main.findViewById(R.id.main_bottom_warrant).performClick();
		// Commits the transaction without idling the main looper, so the list's answer cannot
		// arrive while the tab is still open.
		main.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("WarrantFragment"));
		main.findViewById(R.id.main_bottom_person).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		assertNull(main.getSupportFragmentManager().findFragmentByTag("WarrantFragment"));
		// About one second of idling and sleeping gives the background request time to answer and
		// post to the main looper; no toast may appear, because the fragment is gone.
		for (int i = 0; i < 50; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNull(ShadowToast.getLatestToast());
	}
}
