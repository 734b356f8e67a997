/* Stand-in for the XListView pull-to-refresh list: a plain ListView (no header or
 * footer views) that calls onRefresh on a pull-down at the top and, when pull-load
 * is enabled, onLoadMore on a pull-up at the end. */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** How far, in dp, a pull must go to refresh or load more. */
	private static final float PULL_DISTANCE_DP = 50;

	private IXListViewListener listener;
	private boolean pullLoadEnabled;
	private boolean refreshing;
	private boolean loading;
	/** Where the current pull-down / pull-up started: the last y while not yet at the top / end. */
	private float pullDownStartY = Float.NaN;
	private float pullUpStartY = Float.NaN;

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
	}

	public void stopLoadMore() {
		loading = false;
	}

	/** Does nothing: there is no header to show the time in. */
	public void setRefreshTime(String time) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pullDownStartY = y;
			pullUpStartY = y;
			super.dispatchTouchEvent(ev);
			return true;
		case MotionEvent.ACTION_MOVE: {
			boolean handled = super.dispatchTouchEvent(ev);
			if (!isAtTop()) {
				pullDownStartY = y;
			}
			if (!isAtEnd()) {
				pullUpStartY = y;
			}
			return handled;
		}
		case MotionEvent.ACTION_UP: {
			float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
			boolean refresh = listener != null && !refreshing && isAtTop()
					&& y - pullDownStartY >= distance;
			boolean loadMore = !refresh && listener != null && pullLoadEnabled && !loading
					&& isAtEnd() && pullUpStartY - y >= distance;
			pullDownStartY = Float.NaN;
			pullUpStartY = Float.NaN;
			if (!refresh && !loadMore) {
				return super.dispatchTouchEvent(ev);
			}
			// A pull is not a tap: the list and its items see the gesture cancelled.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			if (refresh) {
				refreshing = true;
				listener.onRefresh();
			} else {
				loading = true;
				listener.onLoadMore();
			}
			return true;
		}
		case MotionEvent.ACTION_CANCEL:
			pullDownStartY = Float.NaN;
			pullUpStartY = Float.NaN;
			return super.dispatchTouchEvent(ev);
		default:
			return super.dispatchTouchEvent(ev);
		}
	}

	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
		return first == null || first.getTop() >= getListPaddingTop();
	}

	private boolean isAtEnd() {
		if (getLastVisiblePosition() < getCount() - 1) {
			return false;
		}
		View last = getChildAt(getChildCount() - 1);
		return last == null || last.getBottom() <= getHeight() - getListPaddingBottom();
	}
}
