/*
 * Draws a two-state slide switch from three bitmaps and tracks it with its own touch listener.
 * Touches move nowX, and onDraw picks the background and knob position from nowX, onSlip and
 * nowStatus. Lifting the finger snaps the state and reports it to the listener.
 */
package cn.elnetia.parking.activity.fragment;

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
 * Description：
 * <BR>绘制开关
 */
public class WiperSwitch extends View implements View.OnTouchListener {
	private Bitmap bg_on, bg_off, slipper_btn;
	/**
	 * Finger x while dragging, or the snapped position after release or setChecked; compared with
	 * half the background width to pick the background.
	 */
	private float nowX;
	private boolean onSlip = false;
	private float downX;
	private boolean nowStatus = false;
	private OnChangedListener listener;
	
	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WiperSwitch(Context context) {
		super(context);
		init();
	}

	public void init() {
		// 获取开关开启时的背景图  
		bg_on = BitmapFactory.decodeResource(getResources(),
				R.drawable.lock_lockbtn);
		// 获取开关关闭时的背景图  
		bg_off = BitmapFactory.decodeResource(getResources(),
				R.drawable.open1);
		// 获取滑块图片  
		slipper_btn = BitmapFactory.decodeResource(getResources(),
				R.drawable.white_btn);
		// 通过ontouch事件监听滑动变化  
		this.setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 显示当前到位置  
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x;

		if (nowX < (bg_on.getWidth() / 2)) {
			canvas.drawBitmap(bg_off, matrix, paint);// 画出关闭时的背景
		} else {
			// 画出打开时的背景  
			canvas.drawBitmap(bg_on, matrix, paint);
		}

		// 根据当前的状态设置开关按钮的位置  
		if (onSlip) {
			// While dragging, the knob follows the finger; with a 100 px background and 20 px
			// knob, a finger at or past 100 puts it at 100-20-2=78.
			if (nowX >= bg_on.getWidth())
				x= bg_on.getWidth() - slipper_btn.getWidth() -slipper_btn.getWidth()/10 ;
			else
				x = nowX;
		} else {
			if (nowStatus){
				x = bg_on.getWidth() - slipper_btn.getWidth() - slipper_btn.getWidth() / 10;
				Log.e("asd", "kuandu"+x);
			}
			else
				x = 0;
		}
		// 对滑动进行异常处理  
		// 处理滑动到左侧不能再滑动
		if (x < 0)
			x = 0;
		else if (x > bg_on.getWidth() - slipper_btn.getWidth()) {
				x = bg_on.getWidth() - slipper_btn.getWidth()-slipper_btn.getWidth()/2;
		}
		canvas.drawBitmap(slipper_btn, x+(slipper_btn.getWidth()/20), (bg_on.getHeight() / 2) - (slipper_btn.getHeight() / 2), paint);
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE:
			// 滑动改变状态
			nowX = event.getX();
			break;
		case MotionEvent.ACTION_DOWN:
			// 按下位置超出开关区域时不处理
			if (event.getX() > bg_off.getWidth()
					|| event.getY() > bg_off.getHeight())
				return false;
			onSlip = true;
			downX = event.getX();
			nowX = downX;
			break;
		case MotionEvent.ACTION_UP:
			// 弹动开关
			onSlip = false;
			// Snaps to on when released at or past half the background width, else to off.
			if (event.getX() >= (bg_on.getWidth() / 2)) {
				nowX = bg_on.getWidth();
				nowStatus = true;
			} else {
				nowX = 0f;
				nowStatus = false;
			}
			break;
		default:
			break;
		}
		Log.e("asds"," ==="+(event.getX()-downX));
		Log.e("asds","downx===="+downX);
		Log.e("asds","+++"+bg_on.getWidth() / 4);


		// 松手时总是重画并报告一次状态
		if (Math.abs((event.getX()-downX))<4 && event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}else {
			invalidate();
			if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
				listener.OnChanged(WiperSwitch.this, nowStatus);
			}

		}
		return true;
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the state directly without calling the listener.
	 */
	public void setChecked(boolean checked) {
		if (checked) {
			nowX = bg_off.getWidth();
		} else {
			nowX = 0f;
		}
		nowStatus = checked;
		invalidate();
	}

	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}
}
