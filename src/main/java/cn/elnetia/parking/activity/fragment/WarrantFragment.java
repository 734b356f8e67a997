/*
 * Shows two pull-to-refresh lists of parking locks fetched from a servlet: those returned for the
 * query type getMyGrantParklocks, and those returned for getOtherGrantMyParklocks. A radio group
 * toggles which list is visible and refetches it. Each fetch clears its list, sends a GET with an
 * HTTP Basic Authorization header built from the stored user and token, and appends every JSON
 * element, parsed with Gson, to the list its adapter wraps. For the second list, every lock whose
 * mac is not yet in the local SQLite table bluetoothh_device is inserted there. The title's add
 * icon toggles a popup whose two entries open the scanner or the grant screen, or the login screen
 * when no user is stored.
 */
package cn.elnetia.parking.activity.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.activity.GrantActivity;
import cn.elnetia.parking.activity.LoginActivity;
import cn.elnetia.parking.adapter.MyGrantLockAdapter;
import cn.elnetia.parking.adapter.OwnerGrantLockAdapter;
import cn.elnetia.parking.models.MyGrantLock;
import cn.elnetia.parking.models.OwnerGrantLock;
import cn.elnetia.parkinglock.utils.DensityUtil;
import cn.elnetia.parkinglock.utils.LogManager;
import cn.elnetia.parkinglock.utils.ShareDataTool;
import cn.elnetia.parkinglock.utils.ToosUtils;

import com.dtr.zxing.activity.CaptureActivity;
import com.example.parkinglock.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.LinkedList;

import me.maxwin.view.XListView;

import org.codehaus.xfire.util.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the title icon and both popup entries, and as the refresh
 * listener for both lists.
 */
public class WarrantFragment extends Fragment implements View.OnClickListener,XListView.IXListViewListener{


	private XListView mListView;
	private  XListView oListView;
	private LinkedList<String> mLinkedItem;
	private TextView title;
	private ImageView add_pop;
	private PopupWindow warWindow;
	private Context context;
	private RadioGroup rgf;
	private RadioButton dowarrant;
	private RadioButton donotwarant;
	private MyGrantLockAdapter grantAdapter;
	private OwnerGrantLockAdapter ownerAdapter;
	private ArrayList<MyGrantLock> myentites =new ArrayList<MyGrantLock>();
	private ArrayList<MyGrantLock> mydbentites =new ArrayList<MyGrantLock>();
	private ArrayList<OwnerGrantLock> ownerentites =new ArrayList<OwnerGrantLock>();
	private ArrayList<OwnerGrantLock> owndberentites =new ArrayList<OwnerGrantLock>();
	private MyGrantLock myLock;
	private OwnerGrantLock ownerlock ;
	private Handler mHandler;

	private int  mItemtCount=9;
	private int	start=0;
	private static int refreshCnt = 0;
	private ImageView back;
	private DBHelper dbhelper;
	private SQLiteDatabase db;
	private String name   = null;
	private String address   = null;
	private String phone   = null;
	private String mac   = null;
	private String otherphone   = null;
	private String type   = null;
	private String starttime   = null;
	private String endtime   = null;
	private String key   = null;
	private String devicetype   = null;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.warrantfragment,container,false);
		mListView = (XListView) view.findViewById(R.id.warListView);
		oListView = (XListView) view.findViewById(R.id.otherwarListView);
		// Load-more footers are turned off on both lists, so only pull-to-refresh is offered.
		mListView.setPullLoadEnable(false);
		oListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		oListView.setXListViewListener(this);
		title= (TextView) view.findViewById(R.id.title_title);
		title.setText("授权");
		add_pop=(ImageView)view.findViewById(R.id.title_add);
		add_pop.setOnClickListener(this);
		add_pop.setVisibility(View.VISIBLE);
		rgf = (RadioGroup)view.findViewById(R.id.fr_rg);
		dowarrant=(RadioButton)view.findViewById(R.id.warrant_do_rb);
		// Checked before the change listener is attached later in this method, so it does not
		// trigger a fetch; initView loads the matching list instead.
		dowarrant.setChecked(true);
		donotwarant=(RadioButton)view.findViewById(R.id.warrant_donot_rb);

		back = (ImageView)view.findViewById(R.id.title_back);
		back.setVisibility(View.GONE);
		
		// The adapters hold these exact list objects, so the callbacks must add to and clear them
		// in place rather than reassign the fields, or the rows would not show.
		myentites= new ArrayList<MyGrantLock>();
		ownerentites =new ArrayList<OwnerGrantLock>();
		grantAdapter=new MyGrantLockAdapter(getActivity(),myentites);
		ownerAdapter= new OwnerGrantLockAdapter(getActivity(),ownerentites);

		mListView.setAdapter(grantAdapter);
		oListView.setAdapter(ownerAdapter);
		initView();
		
		// Created on the main thread, so the delayed refresh and load-more runnables run there and
		// may touch views.
		mHandler = new Handler();
		rgf.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rgf,int checkedId) {
				// Only the visible list is reloaded; each switch clears that list and refetches it
				// from the server.
				switch (checkedId) {
					case R.id.warrant_do_rb:
						mListView.setVisibility(View.VISIBLE);
						oListView.setVisibility(View.GONE);
						getGrantData();
						
						break;
					case R.id.warrant_donot_rb:
						mListView.setVisibility(View.GONE);
						oListView.setVisibility(View.VISIBLE);
						getOwnerData();
						break;
				}
			}
		});
		return view;
	}
	
	private void initView(){

		getGrantData();

	}
	//初始化ownergrant数据
	private void getOwnerData(){
		// Clears old rows at once so the list is empty while the request is in flight; an already
		// empty list skips the notify.
		if(ownerentites!=null&&ownerentites.size()!=0){
			ownerentites.clear();
			ownerAdapter.notifyDataSetChanged();
		}
		
		RequestParams rp=new RequestParams();
		// HTTP Basic credentials: the stored user and token joined by a colon and Base64 encoded.
		String auth = "Basic " +	Base64.encode((ShareDataTool.getUser(getActivity())+":"+ShareDataTool.getToken(getActivity())).getBytes());
		Log.e("asd", "帐号"+ShareDataTool.getUser(getActivity()));
		rp.addHeader("Authorization", auth);
		HttpUtils hp=new HttpUtils();
		// Timeout in milliseconds, 20 seconds.
		hp.configTimeout(20000);
		hp.send(HttpRequest.HttpMethod.GET, "http://parking.example/servlet/ParklockServlet?search_mobile="+ShareDataTool.getUser(getActivity())+
				"&search_type=getOtherGrantMyParklocks", rp, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The response can arrive after the fragment is detached, when getActivity returns
				// null; the toasts and database work below need it.
				if (getActivity() == null) return;// 页面已离开
				LogManager.LogShow("asd",responseInfo.result,112);
				try {
					JSONArray locks=new JSONArray(responseInfo.result);
					// An empty array leaves the cleared list empty and shows a no-data toast.
					if(locks!=null&&locks.length()>0){
						for(int i=0;i<locks.length();i++){
							JSONObject js=locks.getJSONObject(i);
							Gson gson=new Gson();
							ownerlock=gson.fromJson(js.toString(),OwnerGrantLock.class);
							ownerentites.add(ownerlock);
							ownerAdapter.notifyDataSetChanged();
							//根据不同的蓝牙mac地址存入创建的数据库
							String mac=ownerlock.getMac();
							String[] selectionArgs = new String[]{mac};
							// The database is opened and closed once per lock, inside the loop.
							DBHelper dbHelper = new DBHelper(getActivity(), "arrive_db", null, 1);
							SQLiteDatabase db =dbHelper.getWritableDatabase();
							Cursor cursor1=db.rawQuery("select * from bluetoothh_device where mac = ?", selectionArgs);
							// A row is inserted only when no row with this mac exists, so repeated
							// refreshes do not add duplicates.
							if(cursor1.getCount()>0&&cursor1!=null){
							}else {
								// The lock just appended is the last element; for the third lock
								// in the array the list holds three items and index 2 is passed.
								addBluedbdata(db,ownerentites.size()-1);
							}
							cursor1.close();
							db.close();
						}
					}else{
						Toast.makeText(getActivity(),"没有数据",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(),"数据解析失败",Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(),"网络连接失败,请检查网络",Toast.LENGTH_SHORT).show();
			}
		});

	}
	//初始化grant数据
	private void getGrantData(){
		// Same flow as getOwnerData, but with the other query type and no local database writes.
		if(myentites!=null&&myentites.size()!=0){
			myentites.clear();
			grantAdapter.notifyDataSetChanged();
		}
		
		RequestParams rp=new RequestParams();
		String auth = "Basic " +	Base64.encode((ShareDataTool.getUser(getActivity())+":"+ShareDataTool.getToken(getActivity())).getBytes());
		Log.e("asd", "帐号"+ShareDataTool.getUser(getActivity()));
		rp.addHeader("Authorization", auth);
		HttpUtils hp=new HttpUtils();
		hp.configTimeout(20000);
		hp.send(HttpRequest.HttpMethod.GET, "http://parking.example/servlet/ParklockServlet?search_mobile="+ShareDataTool.getUser(getActivity())+"&search_type=getMyGrantParklocks" , rp, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (getActivity() == null) return;// 页面已离开
				LogManager.LogShow("asd",responseInfo.result,112);
				try {
					JSONArray locks=new JSONArray(responseInfo.result);
					if(locks!=null&&locks.length()>0){
						for(int i=0;i<locks.length();i++){
							JSONObject js= locks.getJSONObject(i);
							Gson gson=new Gson();
							MyGrantLock lock=gson.fromJson(js.toString(),MyGrantLock.class);
							myentites.add(lock);
							LogManager.LogShow("asds","myentits==="+myentites,112);
							grantAdapter.notifyDataSetChanged();
						}
					}else{
						Toast.makeText(getActivity(),"没有数据",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(),"数据解析失败",Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(),"网络连接失败,请检查网络",Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_add:
			showPopupWindow();
			break;

		case R.id.pop_serser_war:
			warWindow.dismiss();
			// An empty stored user means no login yet; both entries then open LoginActivity
			// instead of their target screen.
			if(ToosUtils.isStringNotEmpty(ShareDataTool.getUser(getActivity()))){
				Intent intent = new Intent(getActivity(),
						CaptureActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.pop_shouquan_war:
                warWindow.dismiss();
			if(ToosUtils.isStringNotEmpty(ShareDataTool.getUser(getActivity()))){
				Intent intent = new Intent(getActivity(),
						GrantActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
	@Override
	public void onRefresh() {

		// The reload starts two seconds after the pull and runs on the main thread through
		// mHandler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start=++refreshCnt;

				// When the second tab is selected, only its list is refetched, and the return
				// skips the grant path below.
				if (donotwarant.isChecked()) {
					getOwnerData();
					onLoad();
					return;
				}
				myentites.clear();
				geneItems();
				// getGrantData clears myentites itself and fills it asynchronously, so its rows
				// typically arrive after onLoad has hidden the refresh header.
				getGrantData();
				grantAdapter.notifyDataSetChanged();
				mListView.setAdapter(grantAdapter);
				onLoad();

			}
		}, 2000);

	}
	public void onLoadMore() {

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {


				geneItems();
				if(myentites.size()>0&&myentites!=null){
					grantAdapter.notifyDataSetChanged();
				}
				onLoad();

			}
		}, 2000);
	}

	/**
	 * Stops the refresh and load-more indicators on both lists, whichever one was pulled, and sets
	 * the last-refresh label.
	 */
	private void onLoad() {

		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
		oListView.stopRefresh();
		oListView.stopLoadMore();
		oListView.setRefreshTime("刚刚");
	}
	
	private void geneItems() {

	}
	/**
	 * Writes the lock at index i of ownerentites into bluetoothh_device; its owner goes into the
	 * phone column, and type is always grant.
	 */
	private void addBluedbdata(SQLiteDatabase db,int i){
		ContentValues values = new ContentValues();
		values.put("name", ownerentites.get(i).getName());
		values.put("address", ownerentites.get(i).getAddress());
		values.put("mac", ownerentites.get(i).getMac());
		values.put("type", "grant");
		values.put("phone", ownerentites.get(i).getOwner());
		values.put("starttime", ownerentites.get(i).getStartTime());
		values.put("endtime", ownerentites.get(i).getEndTime());
		Log.e("asd","db000"+db);
		db.insert("bluetoothh_device", null, values);
	}
	/**
	 * Toggles the popup: a tap on the add icon while it shows dismisses it; otherwise a new window
	 * is built each time.
	 */
	private void showPopupWindow() {
		// 利用layoutInflater获得View    
		if (warWindow != null && warWindow.isShowing()) {
			warWindow.dismiss();
		} else {

			LayoutInflater inflater = (LayoutInflater) getActivity()  
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			View view = inflater.inflate(R.layout.popwindow_war, null);
			View scanItem=view.findViewById(R.id.pop_serser_war);
			View grantItem=view.findViewById(R.id.pop_shouquan_war);
			scanItem.setOnClickListener(this);
			grantItem.setOnClickListener(this);
			warWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,  
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Not focusable but outside-touchable; the background drawable is set so that touches
			// outside can dismiss the window.
			warWindow.setFocusable(false);
			warWindow.setOutsideTouchable(true);
			warWindow.setBackgroundDrawable(new BitmapDrawable());
			warWindow.update();
			// Anchored to the top right of the window, 1 dp from the edge and 64 dp down,
			// converted to pixels for the device density.
			warWindow.showAtLocation(add_pop,
					Gravity.RIGHT|Gravity.TOP, DensityUtil.dip2px(getActivity(),1), DensityUtil.dip2px(getActivity(),64));
		}
	}
}
