/*
 * Shows the discovery tab: a map under a title bar whose back arrow is hidden. onCreateView
 * initialises the map SDK and then inflates the layout. The fragment's resume, pause and destroy
 * callbacks are passed on to the MapView so the map follows the fragment's lifecycle.
 */
package cn.elnetia.parking.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;
import com.example.parkinglock.R;

/**
 * 发现：地图
 */
public class MapFindFragment extends Fragment {
	private MapView mMapView;
	private TextView title;
	private ImageView back;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// 在加载地图布局之前初始化地图SDK
		SDKInitializer.initialize(getActivity().getApplicationContext());
		View view = inflater.inflate(R.layout.mapfind_fragment, container, false);
		title = (TextView) view.findViewById(R.id.title_title);
		title.setText("发现");
		back = (ImageView) view.findViewById(R.id.title_back);
		back.setVisibility(View.GONE);
		mMapView = (MapView) view.findViewById(R.id.mapfind_map);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// mMapView is set only in onCreateView, so these lifecycle calls rely on the view having
		// been created first.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
