/*
 * Shows the password recovery page of the web service inside a WebView with JavaScript switched
 * on. All further interaction happens in that page, not in app code.
 */
package cn.elnetia.parking.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.example.parkinglock.R;

/** 找回密码页面 */
public class FindPasswordActivity extends BaseActivity{
	
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword_layout);
		initView();
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.wv);
		webView.loadUrl("http://mail.parking.example:99/tcsw/services.do?method=findPassword");
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
	}
}
