/*
 * Keeps the logged-in mobile number and the token in one private SharedPreferences file under two
 * keys. Saving null removes a key, and both getters return "" when their key is absent.
 */
package cn.elnetia.parkinglock.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存登录帐号和 token
 */
public class ShareDataTool {
	private static final String SP_NAME = "parkinglock_user";
	private static final String KEY_USER = "user";
	private static final String KEY_TOKEN = "token";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	// null 表示清除(退出登录)
	private static void save(Context context, String key, String value) {
		SharedPreferences.Editor editor = getSp(context).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a get that follows already sees the new value.
		editor.apply();
	}

	/** 保存帐号(手机号)，null 清除 */
	public static void saveUser(Context context, String user) {
		save(context, KEY_USER, user);
	}

	/** 帐号，未登录时为 "" */
	public static String getUser(Context context) {
		return getSp(context).getString(KEY_USER, "");
	}

	/** 保存 token，null 清除 */
	public static void saveToken(Context context, String token) {
		save(context, KEY_TOKEN, token);
	}

	/** token，没有时为 "" */
	public static String getToken(Context context) {
		return getSp(context).getString(KEY_TOKEN, "");
	}
}
