/*
 * Drives the login, registration, agreement, password-recovery, feedback and system screens under
 * Robolectric against the ParkingServer started before each test. Each test builds an activity,
 * types into its fields and clicks. It then checks the latest toast, the next started activity,
 * and the user and token held in ShareDataTool. Server answers arrive on other threads, so waits
 * go through idleUntil. register yields a password only for a number not registered before, so
 * each test uses its own mobile.
 */
package cn.elnetia.parking.activity;

import static cn.elnetia.parking.ServerSupport.FIND_PASSWORD;
import static cn.elnetia.parking.ServerSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.elnetia.parking.ServerSupport;
import cn.elnetia.parking.activity.fragment.DBHelper;
import cn.elnetia.parkinglock.utils.ShareDataTool;

import com.example.parkinglock.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import parkingserver.ParkingServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		ParkingServer.start();
	}

	/**
	 * Uses HexFormat rather than Mdutils, so the stored token is checked against an independent
	 * MD5.
	 */
	private static String md5(String s) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	/** Registers the mobile at the server and returns its password. */
	private static String register(String mobile) throws Exception {
		String pw = ServerSupport.register(mobile);
		assertNotNull(pw);
		return pw;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees the next start, and
	 * null means nothing more was started.
	 */
	private static Class<?> nextStarted(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : classOf(i);
	}

	private static Class<?> classOf(Intent i) {
		try {
			// Loads the component's class name so it can be compared with an activity class.
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void loginChecksInputAndAgreementAndShowsServerRefusal() throws Exception {
		String pw = register("13900000001");
		// Each click fixes one more input, so the toasts show the order of the checks: empty
		// phone, non-mobile phone, empty password, unchecked agreement.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, R.id.loginsure_ok);
		assertEquals("手机号不能为空", toast());
		type(a, R.id.loginphone, "1390000");
		click(a, R.id.loginsure_ok);
		assertEquals("帐号不是手机号", toast());
		type(a, R.id.loginphone, "13900000001");
		click(a, R.id.loginsure_ok);
		assertEquals("密码不能为空", toast());
		type(a, R.id.pasword, pw);
		click(a, R.id.loginsure_ok);
		assertEquals("请阅读并同意协议", toast());

		((CheckBox) a.findViewById(R.id.login_agreement)).setChecked(true);
		// With the agreement checked, the request reaches the server. A wrong password gets its
		// refusal, and no user is stored and no activity opened.
		type(a, R.id.pasword, pw + "9");
		click(a, R.id.loginsure_ok);
		idleUntil(() -> "密码错误".equals(toast()));
		assertEquals(null, nextStarted(a));
		assertEquals("", ShareDataTool.getUser(ctx));
	}

	@Test
	public void loginStoresUserAndTokenOpensMainAndPostsPushToken() throws Exception {
		String pw = register("13900000002");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.loginphone, "13900000002");
		type(a, R.id.pasword, pw);
		((CheckBox) a.findViewById(R.id.login_agreement)).setChecked(true);
		click(a, R.id.loginsure_ok);
		// the push token's answer needs the stored user and token (Authorization)
		idleUntil(() -> "推送注册成功".equals(toast()));
		// The stored token is the MD5 of the password, not the password itself.
		assertEquals("13900000002", ShareDataTool.getUser(ctx));
		assertEquals(md5(pw), ShareDataTool.getToken(ctx));
		assertEquals(MainActivity.class, nextStarted(a));
	}

	@Test
	public void loginLinksOpenRegisterFindPasswordAndAgreement() {
		// Each link's start is read right after its click, so the three intents come back in click
		// order.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, R.id.go_register);
		assertEquals(RegisterActivity.class, nextStarted(a));
		click(a, R.id.go_findpassword);
		assertEquals(FindPasswordActivity.class, nextStarted(a));
		click(a, R.id.lockparking_agree);
		assertEquals(AgreeParkingActivity.class, nextStarted(a));
	}

	@Test
	public void agreementShowsServerText() throws Exception {
		String expected;
		// The expected text is the server's agreement resource, trimmed, so the screen must show
		// exactly that text.
		try (InputStream in = ParkingServer.class.getResourceAsStream("agreement.txt")) {
			expected = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
		AgreeParkingActivity a = Robolectric.buildActivity(AgreeParkingActivity.class).setup().get();
		idleUntil(() -> expected.equals(text(a, R.id.agree_text)));
	}

	@Test
	public void findPasswordLoadsServerPage() throws Exception {
		FindPasswordActivity a = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		// The WebView must have loaded FIND_PASSWORD, and fetching that same address must return a
		// page containing 找回密码.
		String url = shadowOf((WebView) a.findViewById(R.id.wv)).getLastLoadedUrl();
		assertEquals(FIND_PASSWORD, url);
		assertTrue(ServerSupport.call(url, null, null).contains("找回密码"));
	}

	@Test
	public void registerChecksPhoneInputAndAgreement() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The get-password button runs the phone checks first. "2390000000" fails the mobile
		// pattern, and the button staying clickable shows that no countdown began.
		click(a, R.id.getpassword_ok);
		assertEquals("手机号不能为空", toast());
		type(a, R.id.edit_phone, "2390000000");
		click(a, R.id.getpassword_ok);
		assertEquals("帐号不是手机号", toast());
		assertTrue(a.findViewById(R.id.getpassword_ok).isClickable());

		// The register button repeats the phone checks, then asks for a password and the
		// agreement. The agreement link opens AgreeParkingActivity.
		type(a, R.id.edit_phone, "");
		click(a, R.id.register_ok);
		assertEquals("手机号不能为空", toast());
		type(a, R.id.edit_phone, "1390000000x");
		click(a, R.id.register_ok);
		assertEquals("帐号不是手机号", toast());
		type(a, R.id.edit_phone, "13900000003");
		click(a, R.id.register_ok);
		assertEquals("密码不能为空", toast());
		type(a, R.id.edit_password, "123456");
		click(a, R.id.register_ok);
		assertEquals("请阅读并同意协议", toast());
		click(a, R.id.consultation);
		assertEquals(AgreeParkingActivity.class, nextStarted(a));
	}

	@Test
	public void registerWithTextedPasswordAfterCountdown() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		TextView get = a.findViewById(R.id.getpassword_ok);
		String label = get.getText().toString();
		type(a, R.id.edit_phone, "13900000004");
		// The server prints the texted password to System.out. Output is captured while the
		// request runs and restored even if the wait fails.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			click(a, R.id.getpassword_ok);
			idleUntil(() -> "获取成功".equals(toast()));
		} finally {
			System.setOut(out);
		}
		Matcher m = Pattern.compile("13900000004: your password is (\\d+)").matcher(printed.toString("UTF-8"));
		assertTrue(printed.toString("UTF-8"), m.find());
		// Right after success, the button shows the remaining seconds and ignores clicks.
		assertTrue(get.getText().toString(), get.getText().toString().matches("\\d+秒"));
		assertFalse(get.isClickable());
		// 61 seconds of main-looper time runs past the 60-second countdown, so the label and
		// clickability are back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(label, get.getText().toString());
		assertTrue(get.isClickable());

		((CheckBox) a.findViewById(R.id.agree_ment)).setChecked(true);
		// The texted password with a digit appended is refused with 短信密码不正确, and nothing opens.
		type(a, R.id.edit_password, m.group(1) + "0");
		click(a, R.id.register_ok);
		idleUntil(() -> "短信密码不正确".equals(toast()));
		assertEquals(null, nextStarted(a));

		type(a, R.id.edit_password, m.group(1));
		click(a, R.id.register_ok);
		idleUntil(() -> "注册成功".equals(toast()));
		assertEquals(MainActivity.class, nextStarted(a));
		assertEquals("13900000004", ShareDataTool.getUser(ctx));
		// Registration also logs the user in, with the MD5 of the texted password as the token.
		assertEquals(md5(m.group(1)), ShareDataTool.getToken(ctx));
	}

	@Test
	public void suggestSendsFeedback() throws Exception {
		// Registers the number, or gets it a fresh password, then stores its user and token for
		// the feedback request to carry.
		ServerSupport.login(ctx, "13900000005");
		SuggestActivity a = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		type(a, R.id.sug_phone, "13900000005");
		type(a, R.id.sug_text, "地锁很好用");
		click(a, R.id.sug_ok);
		idleUntil(() -> "提交反馈成功".equals(toast()));
	}

	@Test
	public void suggestRefusedForEmptyTextOrWrongToken() throws Exception {
		ServerSupport.login(ctx, "13900000006");
		SuggestActivity a = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		click(a, R.id.sug_ok);
		idleUntil(() -> "反馈内容不能为空".equals(toast()));

		// Overwriting the stored token with the MD5 of another string makes the request fail,
		// which the screen reports as 网络连接失败. A new activity is built after the change.
		ShareDataTool.saveToken(ctx, md5("not the password"));
		SuggestActivity b = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		type(b, R.id.sug_text, "地锁很好用");
		click(b, R.id.sug_ok);
		idleUntil(() -> "网络连接失败".equals(toast()));
	}

	@Test
	public void sysOpensFunctionAndAbout() {
		SysActivity a = Robolectric.buildActivity(SysActivity.class).setup().get();
		// The function and about screens are started from the intents SysActivity produced, so the
		// test follows its real navigation.
		click(a, R.id.person_func);
		Intent func = shadowOf(a).getNextStartedActivity();
		assertEquals(FunctionActivty.class, classOf(func));
		FunctionActivty f = Robolectric.buildActivity(FunctionActivty.class, func).setup().get();
		assertEquals("功能设置", text(f, R.id.title_title));
		click(f, R.id.title_back);
		assertTrue(f.isFinishing());

		click(a, R.id.person_about);
		Intent about = shadowOf(a).getNextStartedActivity();
		assertEquals(AboutUsActivity.class, classOf(about));
		AboutUsActivity u = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
		assertEquals("地锁", text(u, R.id.about_name));
		// Expects the app-name string to be "地锁" and the manifest version to be 1.0.
		assertEquals("版本 1.0", text(u, R.id.about_version));
	}

	@Test
	public void sysLogoutClearsUserAndLocksAndOpensMain() {
		// Seeds a logged-in user and one lock row in bluetoothh_device, and closes the database
		// before the activity opens its own.
		ShareDataTool.saveUser(ctx, "13900000007");
		SQLiteDatabase db = new DBHelper(ctx).getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("name", "lock1");
		row.put("mac", "00:11:22:33:44:55");
		db.insert("bluetoothh_device", null, row);
		db.close();

		SysActivity a = Robolectric.buildActivity(SysActivity.class).setup().get();
		click(a, R.id.qiut_user);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Showing the confirmation dialog changes nothing; only the positive button logs out.
		assertEquals("13900000007", ShareDataTool.getUser(ctx));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work posted by the button run before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("", ShareDataTool.getUser(ctx));
		db = new DBHelper(ctx).getReadableDatabase();
		// Logout must empty the lock table as well as clearing the stored user.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "bluetoothh_device"));
		db.close();
		assertEquals(MainActivity.class, nextStarted(a));
	}
}
