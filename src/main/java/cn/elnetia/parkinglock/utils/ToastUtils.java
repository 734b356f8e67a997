/*
 * Shows msg as a short toast in the given context.
 */
package cn.elnetia.parkinglock.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtils {

	/** 短时间提示 */
	public static void displayShortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
