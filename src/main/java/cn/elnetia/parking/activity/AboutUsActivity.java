/*
 * Shows a screen with the app's name and its version, and closes when the title bar's back arrow
 * is tapped. onCreate inflates the layout before initView looks up the views, so no view is
 * touched before setContentView. The version text comes from getVersionName.
 */
package cn.elnetia.parking.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.parkinglock.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private ImageView back;
	private TextView about_name;// 应用名
	private TextView about_version;// 版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_activity);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_title);
		back = (ImageView) findViewById(R.id.title_back);
		about_name = (TextView) findViewById(R.id.about_name);
		about_version = (TextView) findViewById(R.id.about_version);

		title.setText("关于我们");
		back.setOnClickListener(this);
		about_name.setText(getString(R.string.app_name));
		// With a versionName of 1.0 this shows "版本 1.0"; an empty result from getVersionName
		// leaves just "版本 " on screen.
		about_version.setText("版本 " + getVersionName());
	}

	// 清单里的 versionName，取不到时为 ""
	private String getVersionName() {
		try {
			String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			return name != null ? name : "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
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
