/* Stand-in for the Baidu Map SDK's BaiduMap: the map shown by a MapView; holds the
 * long-click listener and the markers the MapView draws. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	private final MapView view;
	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	OnMapLongClickListener longClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	public void clear() {
		markers.clear();
		view.invalidate();
	}

	public void addOverlay(MarkerOptions options) {
		markers.add(options);
		view.invalidate();
	}

	/** The stand-in map keeps its fixed centre, so this only redraws. */
	public void setMapStatus(MapStatusUpdate update) {
		view.invalidate();
	}
}
