/*
 * Grants another phone number access to one of the user's bound locks. The user picks a lock from
 * a popup that is filled from the local SQLite table, picks an address on the map screen (returned
 * through onActivityResult), and sets start and end times with a date-time picker dialog.
 * Submitting posts a form with Basic credentials built from the stored user and token. The search_
 * fields are shared state: the popup selection writes them and grantLocklist reads them, so a lock
 * should be picked before submitting.
 */
package cn.elnetia.parking.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.activity.fragment.DBHelper;
import cn.elnetia.parking.adapter.GrantANameListAdapter;
import cn.elnetia.parking.models.BlueDbEntity;
import cn.elnetia.parking.models.LoginState;
import cn.elnetia.parkinglock.utils.ShareDataTool;
import cn.elnetia.parkinglock.utils.ToastUtils;
import cn.elnetia.parkinglock.utils.ToosUtils;

import com.example.parkinglock.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;

import org.codehaus.xfire.util.Base64;

public class GrantActivity extends BaseActivity implements OnClickListener {

	private TextView title;
	private ImageView back;
	private EditText grant_phone;
	private TextView grant_name;
	private EditText grant_map;
	private EditText start_time;
	private EditText end_time;
	private TextView grant_submit;
	private ImageView name_next;
	private ImageView map_next;
	private String initStartDateTime = "2015 年5月21日 14:44";
	/**
	 * Initial value handed to the picker dialog for both the start and the end field.
	 */
	private String initEndDateTime = "2015年5月23日 17:44";
	private String start_string;
	private String end_string;
	/**
	 * The search_ fields hold the lock picked in the popup (name, mac, address, key) and are read
	 * when the form is sent; they stay null until a lock is picked.
	 */
	private String search_name;
	private String search_mac;
	private String search_address;
	private String search_key;
	private String mac;
	private String addressString;
	private String keyString;
	private ListView locklistselect;
	private PopupWindow menuWindow;
	private SQLiteDatabase db;
	private DBHelper dbHelper;
	private String subresult;
	/**
	 * Shared list behind the popup adapter; getDblockdata clears and refills this same list in
	 * place, so the adapter built over it sees the new rows.
	 */
	private ArrayList<BlueDbEntity> entites = new ArrayList<BlueDbEntity>();
	private GrantANameListAdapter adapter;
	private static final int UPDATE_NAMETEXT = 111;
	private static final int UPDATE_START = 112;
	private static final int UPDATE_END = 113;
	private Context context;
	private String grantflag;
	/**
	 * Runs on the main thread: UPDATE_NAMETEXT copies search_name into the name label, and the two
	 * time codes copy the current field text into start_string or end_string.
	 */
	private Handler nameHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_NAMETEXT:
				TextView textView = (TextView) findViewById(R.id.grant_editname);
				Log.e("asds", "文本" + search_name);
				textView.setText(search_name);
				break;

			case UPDATE_START:
				start_string = start_time.getText().toString();
				break;
			case UPDATE_END:
				end_string = end_time.getText().toString();
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grantlayout);
		initView();
	}

	private void initView() {
		entites = new ArrayList<BlueDbEntity>();
		UmengRegistrar.getRegistrationId(this);
		title = (TextView) findViewById(R.id.title_title);
		title.setText("授予权限");
		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		grant_phone = (EditText) findViewById(R.id.grant_editphone);
		grant_name = (TextView) findViewById(R.id.grant_editname);
		grant_map = (EditText) findViewById(R.id.grant_editmap);
		name_next = (ImageView) findViewById(R.id.grantname_sure);
		name_next.setOnClickListener(this);
		map_next = (ImageView) findViewById(R.id.grantmap_sure);
		map_next.setOnClickListener(this);
		start_time = (EditText) findViewById(R.id.time_grantstart);
		// TYPE_NULL keeps the soft keyboard from opening, so the time fields are filled only
		// through the picker dialog.
		start_time.setInputType(InputType.TYPE_NULL);
		start_time.setOnClickListener(this);
		end_time = (EditText) findViewById(R.id.time_grantend);
		end_time.setInputType(InputType.TYPE_NULL);
		end_time.setOnClickListener(this);
		grant_submit = (TextView) findViewById(R.id.grant_submit);
		grant_submit.setOnClickListener(this);
		// This listener replaces the one set above, so taps on the start field open the picker
		// here and never reach onClick; the end field is handled the same way below.
		start_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickerDialogUtil dateTimePicKDialog = new DateTimePickerDialogUtil(GrantActivity.this, initEndDateTime);
				dateTimePicKDialog.dateTimePicKDialog(start_time);
				Toast.makeText(GrantActivity.this, start_string + "", Toast.LENGTH_LONG).show();
				Log.e("asd", start_string + "");
			}
		});
		// Captures whatever text the time fields hold at startup; grantLocklist reads them again
		// when the form is submitted.
		start_string = start_time.getText().toString().trim();
		end_string = end_time.getText().toString().trim();
		Log.e("asds", "开始时间" + start_string);
		Log.e("asds", "结束时间" + end_string);
		end_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DateTimePickerDialogUtil dateTimePicKDialog = new DateTimePickerDialogUtil(GrantActivity.this, initEndDateTime);
				dateTimePicKDialog.dateTimePicKDialog(end_time);
				Log.e("asds", "时间" + start_string + start_time.getText().toString().trim());
			}
		});
		Log.e("asd", "列表" + entites);
	}

	private void grantLocklist() {
		// Each value is refreshed from its field only if the field has text; otherwise the earlier
		// value is sent, so an empty start field sends the text captured in initView.
		if (ToosUtils.isTextNotEmpty(start_time)) {
			start_string = start_time.getText().toString().trim();
			Log.e("asds", "授权开始时间" + start_string);
		}
		if (ToosUtils.isTextNotEmpty(end_time)) {
			end_string = end_time.getText().toString().trim();
			Log.e("asds", "授权结束时间" + end_string);
		}
		// A typed or map-picked address replaces the address taken from the selected lock.
		if (ToosUtils.isTextNotEmpty(grant_map)) {
			search_address = ToosUtils.getTextContent(grant_map);
		}
		RequestParams rp = new RequestParams();
		// HTTP Basic credentials: the stored user and token are joined by a colon and
		// Base64-encoded; for user u and token t this gives "Basic " plus the encoding of "u:t".
		String auth = "Basic " + Base64.encode((ShareDataTool.getUser(this) + ":" + ShareDataTool.getToken(this)).getBytes());
		rp.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		rp.addHeader("Authorization", auth);
		rp.addBodyParameter("search_syzmobile", ShareDataTool.getUser(this));
		rp.addBodyParameter("search_customerMobile", grant_phone.getText()
				.toString());
		rp.addBodyParameter("search_mac", search_mac);
		rp.addBodyParameter("search_startTime", start_string);
		Log.e("asds", start_string + "");
		rp.addBodyParameter("search_address", search_address);
		rp.addBodyParameter("search_endTime", end_string);
		// The key parameter carries the mac, matching getDblockdata, which fills both key and mac
		// from the mac column.
		rp.addBodyParameter("search_key", search_mac);
		rp.addBodyParameter("search_type", "grant");
		rp.addBodyParameter("search_divicetype", "1");
		Log.e("asds", "name" + search_name + "     mac" + search_mac + "  add"
				+ search_address);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20 * 1000);
		utils.send(HttpRequest.HttpMethod.POST, "http://share.parking.example/servlet/ParklockServlet", rp,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Gson gson = new Gson();
						LoginState state = gson.fromJson(response.result,
								LoginState.class);
						// statusCode "0" means the grant went through, so the message is shown and
						// the main screen is opened on top; "1", "2" and any other code only show
						// the server message.
						if ("0".equals(state.statusCode)) {
							Toast.makeText(GrantActivity.this, state.message,
									Toast.LENGTH_LONG).show();
							Intent intent = new Intent(GrantActivity.this,
									MainActivity.class);
							startActivity(intent);
						}
						else if ("1".equals(state.statusCode)) {
							ToastUtils.displayShortToast(GrantActivity.this,
									state.message);
						}
						else if ("2".equals(state.statusCode)) {
							ToastUtils.displayShortToast(GrantActivity.this,
									state.message);
						}
						else {
							Toast.makeText(GrantActivity.this, state.message,
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(GrantActivity.this, "网络连接失败",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The arrow next to the name toggles the lock list popup.
		case R.id.grantname_sure:
			showPopwindow();
			break;
		case R.id.grantmap_sure:
			// Both branches use request code 0; when the address field has text it is passed as
			// textIn, so the map screen can hand it back unchanged.
			if (ToosUtils.isTextNotEmpty(grant_map)) {
				Intent intent = new Intent(GrantActivity.this, LockAddressActivity.class);
				intent.putExtra("textIn", grant_map.getText().toString());
				startActivityForResult(intent, 0);
			}else{
			Intent intent = new Intent(GrantActivity.this,
					LockAddressActivity.class);
			startActivityForResult(intent, 0);
			}
			Log.e("asd", "点击图片");
			break;
		case R.id.grant_submit:
			grantLocklist();
			break;
		case R.id.title_back:
			finish();
			break;
		}
	}

	/**
	 * Toggles the popup. A tap while it is showing dismisses it; otherwise a fresh list view and
	 * adapter are built over the shared entites list, and the list is then reloaded from the
	 * database.
	 */
	private void showPopwindow() {
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		} else {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.grant_mylockname_list, null);
			locklistselect = (ListView) view.findViewById(R.id.pop_mylockname_lv);
			adapter = new GrantANameListAdapter(entites, this);
			locklistselect.setAdapter(adapter);
			locklistselect.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.e("asds", "add" + search_address + "nama==+"
							+ search_name + "mac" + search_mac);
					// Copy the chosen lock into the shared search_ fields that grantLocklist
					// sends; key and mac receive the same value.
					search_address = entites.get(position).getAddress();
					search_key = entites.get(position).getMac();
					search_mac = entites.get(position).getMac();
					search_name = entites.get(position).getName();
					// The label update goes through nameHandler, which runs it on the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message message = new Message();
							message.what = UPDATE_NAMETEXT;
							nameHandler.sendMessage(message);
						}
					}).start();
					menuWindow.dismiss();
				}

			});
			adapter.notifyDataSetChanged();
			menuWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// The background drawable, together with focus and outside touch, lets a tap outside
			// the popup or the back key dismiss it.
			menuWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置弹出窗体可获取焦点
			menuWindow.setFocusable(true);
			menuWindow.setOutsideTouchable(true);
			menuWindow.update();
			menuWindow.showAsDropDown(name_next);
			menuWindow.showAsDropDown(name_next, 0, 0);
			getDblockdata();
		}

	}

	/**
	 * Reloads the bound locks. It clears entites first so that repeated opens don't add
	 * duplicates, then reads every row of the bluetoothh_device table and keeps only the rows
	 * whose type is "bind".
	 */
	private void getDblockdata() {
		if (entites != null && entites.size() != 0) {
			entites.clear();
			adapter.notifyDataSetChanged();
		}
		dbHelper = new DBHelper(this, "arrive_db", null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query("bluetoothh_device", null, null, null, null,
				null, null, null);
		if (cursor.moveToFirst()) {
			do {
				Log.e("asd", "cusor"
						+ cursor.getString(cursor.getColumnIndex("name")));
				// 将已绑定的设备加入列表
				BlueDbEntity bdentity = new BlueDbEntity();
				bdentity.setName(cursor.getString(cursor.getColumnIndex("name")));
				bdentity.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));
				bdentity.setKey(cursor.getString(cursor.getColumnIndex("mac")));
				bdentity.setMac(cursor.getString(cursor.getColumnIndex("mac")));
				if (cursor.getString(cursor.getColumnIndex("type")).equals(
						"bind")) {
					entites.add(bdentity);
					Log.e("asd", "bdentity" + bdentity);
					Log.e("asd", "liehia" + entites);
				}
			} while (cursor.moveToNext());
		}
		// Cursor and database are closed here, after the rows have been copied into BlueDbEntity
		// objects.
		cursor.close();
		db.close();
	}

	/**
	 * Turns the picker's Chinese date text into dash form by cutting at 日, 年, 月 and the colon. For
	 * "A年B月C日 H:M" the time part keeps the space after 日, giving "A-B-C H:M".
	 */
	public String getCalendarByInint(String DateTime) {
		String date = spliteString(DateTime, "日", "index", "front");// 日期
		String time = spliteString(DateTime, "日", "index", "back");// 时间

		String yearStr = spliteString(date, "年", "index", "front");
		String monthAndDay = spliteString(date, "年", "index", "back");

		String monthStr = spliteString(monthAndDay, "月", "index", "front");
		String dayStr = spliteString(monthAndDay, "月", "index", "back");

		String hourStr = spliteString(time, ":", "index", "front");
		String minuteStr = spliteString(time, ":", "index", "back");

		return yearStr + "-" + monthStr + "-" + dayStr + hourStr
				+ ":" + minuteStr;
	}

	/**
	 * Splits srcStr at the first ("index") or last (any other value) occurrence of pattern and
	 * returns the part before it ("front") or after it (anything else); when pattern is missing
	 * the result is "". Example: "a:b:c" with ":" gives "a" for index/front and "c" for last/back.
	 */
	public static String spliteString(String srcStr, String pattern,
			String indexOrLast, String frontOrBack) {
		String result = "";
		int loc = -1;
		if (indexOrLast.equalsIgnoreCase("index")) {
			loc = srcStr.indexOf(pattern); // 取得字符串第一次出现的位置
		} else {
			loc = srcStr.lastIndexOf(pattern); // 最后一个分隔符的位置
		}
		if (frontOrBack.equalsIgnoreCase("front")) {
			if (loc != -1)
				result = srcStr.substring(0, loc); // 截取子串
		} else {
			if (loc != -1)
				result = srcStr.substring(loc + pattern.length(), srcStr.length()); // 截取子串
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No intent comes back when the map screen is closed without calling setResult, for
		// example with the system back key; the address field then stays as it is.
		if (data == null) {
			return;
		}
		// The map screen encodes its answer in the result code: 0 carries a reverse-geocoded
		// address in textIndex, and 1 returns the text sent in as textIn, which may be null and
		// then empties the field.
		switch (resultCode) {
		case 0:
			Bundle index = data.getExtras();
			String textIndex = index.getString("textIndex");
			if (textIndex != null) {
				grant_map.setText(textIndex);
				Log.e("asd", "地址" + textIndex);
			}
			break;
		case 1:
			Bundle text = data.getExtras();
			String textIn = text.getString("textIn");
			grant_map.setText(textIn);
			break;
		}

	}
}
