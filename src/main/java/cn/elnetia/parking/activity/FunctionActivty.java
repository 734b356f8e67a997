/*
 * Shows the function settings screen. It only sets its title text and closes when the title bar's
 * back arrow is tapped. onCreate inflates the layout before initView looks up the views.
 */
package cn.elnetia.parking.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.parkinglock.R;

/**
 * 功能设置
 */
public class FunctionActivty extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_activity);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_title);
		back = (ImageView) findViewById(R.id.title_back);

		title.setText("功能设置");
		back.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
