/*
 * Turns a TextView into a 60-second countdown that ticks once a second. The text at construction
 * time is captured so that onFinish can put it back along with the normal colour. The timer runs
 * only after CountDownTimer's start is called.
 */
package cn.elnetia.parkinglock.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取密码按钮 60 秒倒计时
 */
public class CountDown extends CountDownTimer {
	private static final long TOTAL = 60 * 1000;
	private static final long INTERVAL = 1000;

	private TextView view;
	private int normalColor;// 结束后的颜色
	private int countColor;// 倒计时中的颜色
	private CharSequence normalText;// 原来的文字

	public CountDown(TextView view, int normalColor, int countColor) {
		super(TOTAL, INTERVAL);
		this.view = view;
		this.normalColor = normalColor;
		this.countColor = countColor;
		this.normalText = view.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		view.setClickable(false);
		view.setTextColor(countColor);
		// Whole seconds are truncated: 59500 ms left shows "59秒".
		view.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		view.setText(normalText);
		view.setTextColor(normalColor);
		view.setClickable(true);
	}
}
