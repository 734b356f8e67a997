/*
 * Lets the user pick a lock address on a Baidu map. A long press runs a reverse geocode on that
 * point, and a successful result draws a single marker, centres the map and remembers the address
 * text. The back arrow returns to the caller with result code 0 and that address when one was
 * found, or code 1 echoing the textIn text the caller passed. The MapView follows the activity
 * lifecycle, and the geocoder is released in onDestroy.
 */
package cn.elnetia.parking.activity;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLongClickListener;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.example.parkinglock.R;

/** 在地图上长按选取地锁地址 */
public class LockAddressActivity extends BaseActivity implements
		OnClickListener, OnGetGeoCoderResultListener {

	private BaiduMap aBaiduMap;
	private MapView aMapView;
	private ImageView back;
	private TextView title;
	private ImageView map_handImageView;
	GeoCoder mSearch = null;
	/**
	 * mapaddress is set only by a successful reverse geocode; mapaddress1 holds the caller's text
	 * and is sent back unchanged when no address was picked.
	 */
	String mapaddress;
	String mapaddress1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK has to be initialised before the layout holding the MapView is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.lock_addressmap);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_title);
		title.setText("生成地锁地址");
		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		aMapView = (MapView) findViewById(R.id.map_blue_address);
		aBaiduMap = aMapView.getMap();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			mapaddress1 = extras.getString("mapaddress1");
			Log.e("asd", "扫描结果"+mapaddress1);
		}
		 // This overwrites the value read from the mapaddress1 extra above, so that value only
		 // reaches the log.
		 mapaddress1 = getIntent().getStringExtra("textIn");
				Log.e("asd", "dizhi" + mapaddress1);
		aBaiduMap.setOnMapLongClickListener(new OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(point));

			}
		});
	}

	@Override
	public void onDestroy() {
		aMapView.onDestroy();
		aMapView = null;
		mSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// MapView needs onResume, onPause and onDestroy forwarded from the activity.
		aMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		aMapView.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			if (mapaddress!=null) {
				// setResult uses only the extras; the intent's target class plays no part in what
				// onActivityResult receives.
				Intent intent = new Intent(LockAddressActivity.this,Instrumentation.ActivityResult.class);
				intent.putExtra("textIndex", mapaddress);
				setResult(0,intent);
				finish();
			} else{
				Intent intent = new Intent(LockAddressActivity.this,Instrumentation.ActivityResult.class);
				intent.putExtra("textIn", mapaddress1);
				setResult(1,intent);
				finish();
			}
			break;

		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		// Clearing first keeps a single marker, so each new long press replaces the previous one.
		aBaiduMap.clear();
		aBaiduMap.addOverlay(new MarkerOptions()
				.position(result.getLocation()).icon(
						BitmapDescriptorFactory
								.fromResource(R.drawable.mapadress_ovrlay)));
		aBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
				.getLocation()));
		// The latest successful lookup wins; a failed lookup returns early and keeps the earlier
		// address.
		mapaddress = result.getAddress();
		Toast.makeText(LockAddressActivity.this, result.getAddress(),
				Toast.LENGTH_LONG).show();

	}

}
