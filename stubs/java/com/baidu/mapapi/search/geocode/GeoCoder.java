/* Stand-in for the Baidu Map SDK's GeoCoder: no geocoding server here, so a reverse
 * lookup answers (on the main thread) with the point itself and an address made
 * from its coordinates, e.g. "北纬39.91500 东经116.40400". */
package com.baidu.mapapi.search.geocode;

import java.util.Locale;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Releases the listener: an answer still pending reaches no one. */
	public void destroy() {
		listener = null;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		// This returns nothing; the Baidu GeoCoder returns whether the request could be sent.
		final LatLng point = option.location;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (point == null) {
					listener.onGetReverseGeoCodeResult(null);
					return;
				}
				ReverseGeoCodeResult result = new ReverseGeoCodeResult(point, address(point));
				result.error = SearchResult.ERRORNO.NO_ERROR;
				listener.onGetReverseGeoCodeResult(result);
			}
		});
	}

	private static String address(LatLng point) {
		return String.format(Locale.ROOT, "%s%.5f %s%.5f",
				point.latitude < 0 ? "南纬" : "北纬", Math.abs(point.latitude),
				point.longitude < 0 ? "西经" : "东经", Math.abs(point.longitude));
	}
}
