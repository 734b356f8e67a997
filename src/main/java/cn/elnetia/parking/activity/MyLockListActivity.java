/*
 * Lists the parking locks bound to the logged-in phone number and mirrors them into a local SQLite
 * table. On creation the list view is attached to an adapter over entites, then getLockList
 * fetches a JSON array from the lock service with Basic auth built from ShareDataTool. Each
 * element is parsed with Gson into a MyLock and appended to the list. It is inserted into
 * bluetoothh_device with type "bind" only if no row with its mac exists yet. Parse errors and
 * network failures only show a toast.
 */
package cn.elnetia.parking.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.activity.fragment.DBHelper;
import cn.elnetia.parking.adapter.LocklistAdapter;
import cn.elnetia.parking.models.MyLock;
import cn.elnetia.parkinglock.utils.LogManager;
import cn.elnetia.parkinglock.utils.ShareDataTool;

import com.example.parkinglock.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.codehaus.xfire.util.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLockListActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private ImageView back;
	private ListView lock_list;
	private TextView title;
	private View pro;
	private LocklistAdapter adapter;
	/**
	 * Backing list shared with LocklistAdapter. getLockList mutates it in place and notifies the
	 * adapter, so it must stay the same instance the adapter was built with.
	 */
	private ArrayList<MyLock> entites = new ArrayList<MyLock>();
	private Context context;
	private DBHelper dbHelper;
	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_locklist);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_title);
		title.setText("我的地锁");
		back = (ImageView) findViewById(R.id.title_back);
		lock_list = (ListView) findViewById(R.id.my_locklistview);
		entites = new ArrayList<MyLock>();
		adapter = new LocklistAdapter(this, entites);
		lock_list.setAdapter(adapter);
		getLockList();
		back.setOnClickListener(this);
		pro = findViewById(R.id.my_locklist_pro);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	private void getLockList() {
		// Cleared first so that positions in entites match indexes in the response array; the loop
		// below reads entites.get(i) for the element it has just appended.
		if (entites != null) {
			if (entites.size() != 0) {
				entites.clear();
				adapter.notifyDataSetChanged();
			}

		}

		RequestParams rp = new RequestParams();
		// Credentials are the stored user and token joined as "user:token" and base64-encoded
		// after "Basic ". The same phone number also goes out as the search_mobile query
		// parameter.
		String auth = "Basic "
				+ Base64.encode((ShareDataTool.getUser(this) + ":" + ShareDataTool
						.getToken(this)).getBytes());
		Log.e("asd", "帐号" + ShareDataTool.getUser(this));
		rp.addHeader("Authorization", auth);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(
				HttpRequest.HttpMethod.GET,
				"http://lockservice.example/servlet/ParklockServlet?search_mobile="
						+ ShareDataTool.getUser(this)
						+ "&search_type=getMyParklocks", rp,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						pro.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						LogManager.LogShow("asd", response.result, 112);
						try {
							pro.setVisibility(View.GONE);
							// A body that is not a JSON array throws JSONException and ends in the
							// parse-failure toast. An empty array adds nothing and leaves the list
							// empty.
							JSONArray locks = new JSONArray(response.result);
							if (locks != null && locks.length() > 0) {
								MyLock lock = null;
								JSONObject js = null;
								for (int i = 0; i < locks.length(); i++) {
									js = locks.getJSONObject(i);
									Gson gson = new Gson();
									lock = gson.fromJson(js.toString(),
											MyLock.class);
									Log.e("asd", "lock" + lock.toString());
									entites.add(lock);

									// 本地数据库里没有该设备时才写入
									String mac = entites.get(i).getMac();
									String sql = "select * from bluetoothh_device where mac = ?";
									String param[] = { mac };
									// A DBHelper on "arrive_db", version 1, is opened and closed
									// once per element, so each lookup and insert uses its own
									// database handle.
									DBHelper dbHelper = new DBHelper(
											MyLockListActivity.this.getApplicationContext(),
											"arrive_db", null, 1);
									SQLiteDatabase db = dbHelper.getWritableDatabase();
									Cursor cursor = db.rawQuery(sql, param);
									// 有记录
									if (cursor.getCount() > 0
											&& cursor != null) {

									} else {// 没有记录
										addBluedbdata(db, i);

									}
									cursor.close();
									db.close();

									// The adapter is notified after each element, so rows appear
									// as they are parsed rather than once at the end.
									adapter.notifyDataSetChanged();

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(MyLockListActivity.this, "数据解析失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pro.setVisibility(View.GONE);
						Toast.makeText(MyLockListActivity.this, "网络连接失败,请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Copies the name, address and mac of entites element i into a new bluetoothh_device row
	 * tagged "bind". Index i is valid because getLockList calls this right after appending that
	 * element to a list it cleared beforehand.
	 */
	private void addBluedbdata(SQLiteDatabase db, int i) {
		ContentValues values = new ContentValues();
		values.put("name", entites.get(i).getName());
		values.put("address", entites.get(i).getAddress());
		values.put("mac", entites.get(i).getMac());
		values.put("type", "bind");
		Log.e("asd", "db000" + db);

		db.insert("bluetoothh_device", null, values);
	}
}
