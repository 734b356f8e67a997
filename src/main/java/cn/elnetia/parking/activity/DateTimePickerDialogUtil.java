/*
 * Lets the user pick a date and time in a dialog and writes the choice into an EditText as text
 * such as "2015年5月23日 17:44". The constructor only stores the activity and a starting string.
 * dateTimePicKDialog inflates the pickers, seeds them through getCalendarByInit and init, and on
 * the positive button reads them back with getDateTime. Only dateTimePicKDialog sets the two
 * picker fields, so init and getDateTime rely on it having run first.
 */
package cn.elnetia.parking.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.example.parkinglock.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框，时间格式如 "2015年5月23日 17:44"
 */
public class DateTimePickerDialogUtil {
	/**
	 * M and d are not padded while HH and mm always have two digits, so 23 May 2015 at 17:04
	 * formats as 2015年5月23日 17:04.
	 */
	private static final String FORMAT = "yyyy年M月d日 HH:mm";

	private Activity activity;
	private String initDateTime;
	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimePickerDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 弹出对话框，点"设置"把选中的时间写入 inputDate
	 */
	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		View dateTimeLayout = activity.getLayoutInflater().inflate(
				R.layout.datetime_dialog, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		timePicker.setIs24HourView(true);
		init(getCalendarByInit(initDateTime));

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						inputDate.setText(getDateTime());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		// The dialog is returned already showing. Only the 设置 button writes to the EditText;
		// cancelling leaves it unchanged.
		return dialog;
	}

	// 把时间设到两个选择器上
	private void init(Calendar calendar) {
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
	}

	// 选中的时间
	private String getDateTime() {
		// 让手动输入的数字先生效
		datePicker.clearFocus();
		timePicker.clearFocus();
		Calendar calendar = Calendar.getInstance();
		// Seconds are set to zero, and FORMAT leaves out seconds anyway, so the text depends only
		// on the picked fields.
		calendar.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), timePicker.getHour(),
				timePicker.getMinute(), 0);
		return new SimpleDateFormat(FORMAT, Locale.CHINA).format(calendar.getTime());
	}

	/**
	 * 解析 "2015年5月23日 17:44"(各部分可带空格)，解析不了用当前时间
	 */
	private Calendar getCalendarByInit(String dateTime) {
		Calendar calendar = Calendar.getInstance();
		// A null start string opens the pickers on the current time.
		if (dateTime == null) {
			return calendar;
		}
		String date = GrantActivity.spliteString(dateTime, "日", "index", "front").trim();// 日期
		String time = GrantActivity.spliteString(dateTime, "日", "index", "back").trim();// 时间

		String yearStr = GrantActivity.spliteString(date, "年", "index", "front").trim();
		String monthAndDay = GrantActivity.spliteString(date, "年", "index", "back").trim();

		String monthStr = GrantActivity.spliteString(monthAndDay, "月", "index", "front").trim();
		String dayStr = GrantActivity.spliteString(monthAndDay, "月", "index", "back").trim();

		String hourStr = GrantActivity.spliteString(time, ":", "index", "front").trim();
		String minuteStr = GrantActivity.spliteString(time, ":", "index", "back").trim();

		// Calendar counts months from 0, hence the minus one: month text "5" becomes 4. All five
		// arguments are parsed before set runs, so if any part is not a number, set is never
		// called and the calendar keeps the current time it was created with.
		try {
			calendar.set(Integer.parseInt(yearStr),
					Integer.parseInt(monthStr) - 1,
					Integer.parseInt(dayStr),
					Integer.parseInt(hourStr),
					Integer.parseInt(minuteStr), 0);
		} catch (NumberFormatException e) {
			// 格式不对
		}
		return calendar;
	}
}
