/*
 * Shows the parking agreement text. On creation the screen wires its title bar and starts one GET
 * request, and a progress view stays visible while the request runs. The JSON reply is parsed with
 * Gson into an AgreementState, whose text fills the message view only when its id is "1". A
 * network failure or any other id ends in a toast, and the back arrow just finishes the screen.
 */
package cn.elnetia.parking.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.models.AgreementState;
import cn.elnetia.parkinglock.utils.LogManager;

import com.example.parkinglock.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/** 享受停车协议    */
public class AgreeParkingActivity extends BaseActivity implements OnClickListener{
	
	private ImageView back;
	private TextView title;
	private TextView text_message;
	private AgreementState agree;
	private View pro;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enjoy_agree);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_title);
		title.setText("享停协议");
		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		text_message = (TextView) findViewById(R.id.agree_text);
		agree = new AgreementState();
		pro = findViewById(R.id.enjoyagree_pro);
		getAgreement();
	}

	private void getAgreement() {
		RequestParams rp = new RequestParams();
		HttpUtils utils = new HttpUtils();
		// xUtils takes the timeout in milliseconds, so 20*1000 gives twenty seconds.
		utils.configTimeout(20*1000);
		utils.send(HttpRequest.HttpMethod.GET, "http://share.parking.example/lookout/services/agreement/getAgreement",
				rp, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// The progress view stays up until onSuccess or onFailure hides it; each callback
				// hides it before doing anything else.
				pro.setVisibility(View.VISIBLE);
			}
					
			@Override
			public void onSuccess(ResponseInfo<String> response) {
               pro.setVisibility(View.GONE);
				LogManager.LogShow("asd", response.result, 112);
				Gson gson = new Gson();
				// This local parse result hides the field of the same name, and only this local
				// one is read.
				AgreementState agree = gson.fromJson(response.result, AgreementState.class);
				if("1".equals(agree.getId())){
					text_message.setText(agree.getAgreement());
				}else{
					Toast.makeText(AgreeParkingActivity.this,"未知错误", Toast.LENGTH_LONG).show();			
				}
			
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				pro.setVisibility(View.GONE);
				Toast.makeText(AgreeParkingActivity.this,"获取网络失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the title-bar back arrow is registered with this listener.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
		break;

		default:
			break;
		}
		
	}
}
