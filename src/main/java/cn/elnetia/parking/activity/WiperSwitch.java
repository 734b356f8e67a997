/*
 * Draws a slide switch from three bitmaps: an on track, an off track and a knob. Touch events
 * update nowX, onSlip and nowStatus. onDraw reads these to pick a track by which half nowX lies
 * in, and to place the knob either at the finger or at the end matching the state. On release the
 * state snaps to the side of the release point and the listener is told. setChecked changes the
 * state from code without calling the listener.
 */
package cn.elnetia.parking.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.example.parkinglock.R;

/**
 * 锁类
 * 
 * */
public class WiperSwitch extends View implements View.OnTouchListener {
	/**
	 * bg_on's width and height serve as the track size for drawing and for snapping; bg_off's size
	 * bounds where a press may start.
	 */
	private Bitmap bg_on, bg_off, slipper_btn;// 锁背景
	/**
	 * View-local x in pixels: downX is where the press began, and nowX is the finger position or
	 * the snapped end.
	 */
	private float downX, nowX;// 起始位置
	private boolean onSlip = false;// 是否滑动
	private boolean nowStatus = false;// 开关切换
	private OnChangedListener listener;

	public WiperSwitch(Context context) {

		super(context);
		init();
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both constructors call this, so every instance decodes its own three bitmaps and registers
	 * itself for touches.
	 */
	public void init() {

		bg_on = BitmapFactory.decodeResource(getResources(),
				R.drawable.lock_lockbtn);
		bg_off = BitmapFactory.decodeResource(getResources(),
				R.drawable.open1);
		slipper_btn = BitmapFactory.decodeResource(getResources(),
				R.drawable.white_btn);
		setOnTouchListener(this);// 绑定事件

	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x = 0;

		// Example with a 200 px track: nowX 90 draws the off track, and nowX 100 or more draws the
		// on track.
		if (nowX < (bg_on.getWidth() / 2)) {
			canvas.drawBitmap(bg_off, matrix, paint);// 画出关闭状态

		} else {
			canvas.drawBitmap(bg_on, matrix, paint);// 画出打开状态
		}

		if (onSlip) {// 是否在滑动状态,
			if (nowX >= bg_on.getWidth()) {
				// With a 200 px track and a 60 px knob, this right-end position is 200 - 60 - 6 =
				// 134.
				x = bg_on.getWidth() - slipper_btn.getWidth()
						- slipper_btn.getWidth()/10;
			} else {
				x = nowX;
			}
		} else {

			if (nowStatus) { // 根据当前的开关状态设置滑块的位置
				x = bg_on.getWidth() - slipper_btn.getWidth()
						- slipper_btn.getWidth()/10;
				Log.e("asd", "kuandu" + x);
			} else {
				x = 0;
			}
		}

		// 对滑块滑动进行异常处理，不能让滑块出界
		if (x < 0) {
			x = 0;
		} else if (x > bg_on.getWidth() - slipper_btn.getWidth()) {
			x = bg_on.getWidth() - slipper_btn.getWidth()
					- slipper_btn.getWidth() / 2;
		}

		// The knob is shifted right by a twentieth of its width and centred vertically on the on
		// track.
		canvas.drawBitmap(slipper_btn,
				x + slipper_btn.getWidth()
						/ 20,
				bg_on.getHeight() / 2 - slipper_btn.getHeight() / 2, paint);

	}

	
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false leaves the event unconsumed here, so a press outside the off bitmap
			// does not start a slide.
			if (event.getX() > bg_off.getWidth()
					|| event.getY() > bg_off.getHeight()) {// 超出锁范围
				return false;
			}
			onSlip = true;// 滑动
			downX = event.getX();
			nowX = downX;
			break;
		case MotionEvent.ACTION_MOVE:
			nowX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			onSlip = false;

			// Snapping uses the release x, not the drag distance: on a 200 px track, letting go at
			// 120 sets the state on and nowX to 200.
			if (event.getX() >= (bg_on.getWidth() / 2)) {
				nowStatus = true;
				nowX = bg_on.getWidth();
			} else {
				nowStatus = false;
				nowX = 0;
			}
			break;
		}
		Log.e("asds", " ==="+(event.getX()-downX));
		Log.e("asds", "downx===="+downX);
		Log.e("asds", "+++"+(bg_on.getWidth() / 4));
		// 记录首次接下的位置，就可以获得与这次滑动结束时的位置X的偏移；松手时总是更新并报告一次
		if (Math.abs(event.getX()-downX) < 4 && event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		} else {
			invalidate();// 更新画面
			// The listener fires on every release, even when the state has not changed.
			if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
				listener.OnChanged(WiperSwitch.this, nowStatus);
			}
			return true;
		}

	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	// 接口需要实现
	public interface OnChangedListener {
		public void OnChanged(WiperSwitch wiperSwitch, boolean checkStatus);
	}

	public void setChecked(boolean checkStatus) {
		if (checkStatus) {
			// Positions use bg_off's width here, while the drag code uses bg_on's width; onDraw
			// then places the knob from nowStatus.
			nowX = bg_off.getWidth();
		} else {
			nowX = 0;
		}
		nowStatus = checkStatus;
		invalidate();
	}

}
