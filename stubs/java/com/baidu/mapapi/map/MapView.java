/* Stand-in for the Baidu Map SDK's MapView: no map tiles, a plain background with
 * the markers drawn as dots. The view shows a fixed centre (Beijing) at a fixed
 * scale; a long press hands the map's long-click listener the pressed point. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

	private static final double CENTER_LATITUDE = 39.915;
	private static final double CENTER_LONGITUDE = 116.404;
	/** Degrees per dp of distance from the view's centre. */
	private static final double DEGREES_PER_DP = 0.0001;

	private final BaiduMap map = new BaiduMap(this);
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastTouchX = Float.NaN;
	private float lastTouchY = Float.NaN;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		markerPaint.setColor(Color.RED);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
		setLongClickable(true);
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				BaiduMap.OnMapLongClickListener listener = map.longClickListener;
				if (listener == null) {
					return false;
				}
				float x = Float.isNaN(lastTouchX) ? getWidth() / 2f : lastTouchX;
				float y = Float.isNaN(lastTouchY) ? getHeight() / 2f : lastTouchY;
				listener.onMapLongClick(toLatLng(x, y));
				return true;
			}
		});
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty in this stub; the Baidu SDK's MapView resumes and pauses its map rendering in these
	 * calls.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.markers.clear();
		map.longClickListener = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			lastTouchX = event.getX();
			lastTouchY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = 6 * getResources().getDisplayMetrics().density;
		for (MarkerOptions marker : map.markers) {
			if (marker.position != null) {
				canvas.drawCircle(toX(marker.position), toY(marker.position), radius, markerPaint);
			}
		}
	}

	private double degreesPerPixel() {
		return DEGREES_PER_DP / getResources().getDisplayMetrics().density;
	}

	private LatLng toLatLng(float x, float y) {
		double scale = degreesPerPixel();
		return new LatLng(CENTER_LATITUDE - (y - getHeight() / 2f) * scale,
				CENTER_LONGITUDE + (x - getWidth() / 2f) * scale);
	}

	private float toX(LatLng point) {
		return (float) (getWidth() / 2f + (point.longitude - CENTER_LONGITUDE) / degreesPerPixel());
	}

	private float toY(LatLng point) {
		return (float) (getHeight() / 2f - (point.latitude - CENTER_LATITUDE) / degreesPerPixel());
	}
}
