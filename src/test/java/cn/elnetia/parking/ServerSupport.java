package cn.elnetia.parking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.elnetia.parkinglock.utils.Mdutils;
import cn.elnetia.parkinglock.utils.ShareDataTool;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import parkingserver.ParkingServer;

/** Test helpers: the server stand-in, waiting for the app's HTTP callbacks, a logged-in user. */
public class ServerSupport {

	/** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds with 20 ms sleeps allow roughly ten seconds before the final assert.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		// One last check, so a condition met during the final sleep still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Calls the server as the app would and returns the password that its SMS printed. */
	public static String textedPassword(String url, String formBody) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The server only prints the SMS password, so stdout is captured. It is restored in
		// finally even if the call throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			call(url, formBody, null);
		} finally {
			System.setOut(out);
		}
		// Takes the first "password is <digits>" in the output.
		Matcher m = Pattern.compile("password is (\\d+)").matcher(printed.toString("UTF-8"));
		assertTrue(printed.toString("UTF-8"), m.find());
		return m.group(1);
	}

	public static String call(String url, String body, String contentType) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// No body means GET. A body makes it a POST, sent as a form unless contentType is given.
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType != null ? contentType : "application/x-www-form-urlencoded");
			try (OutputStream os = conn.getOutputStream()) {
				os.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// A non-2xx status makes getInputStream throw, which fails the test.
		return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	public static final String USER = "http://parking-service.example/lookout/services/user/";
	public static final String FIND_PASSWORD = "http://mail.parking.example:99/tcsw/services.do?method=findPassword";

	/** Registers the mobile at the server: its password, or null when it was registered before. */
	public static String register(String mobile) throws Exception {
		ParkingServer.start();
		String password = textedPassword(USER + "getPasswordBySM?mobile=" + mobile, null);
		// The password is sent as its MD5, as the app sends it.
		String answer = call(USER + "register",
				"{\"mobile\":\"" + mobile + "\",\"password\":\"" + Mdutils.GetMD5Code(password) + "\"}", "application/json");
		// An answer containing "0" counts as a new registration; anything else returns null.
		return answer.contains("\"0\"") ? password : null;
	}

	/** Registers the mobile (or gets it a new password if it is registered) and logs it in. */
	public static void login(Context context, String mobile) throws Exception {
		String password = register(mobile);
		if (password == null) {
			// A mobile registered before gets a fresh password through find-password, so login
			// works however often a number is reused.
			password = textedPassword(FIND_PASSWORD, "mobile=" + mobile);
		}
		ShareDataTool.saveUser(context, mobile);
		// The token is the MD5 of the password, the same as after a real login.
		ShareDataTool.saveToken(context, Mdutils.GetMD5Code(password));
	}
}
