/*
 * Sends the user's feedback text and contact details to the server. Pressing submit builds a JSON
 * body with the contact number and the feedback. The request is authenticated with a Basic header
 * built from the user and token stored by ShareDataTool, and the activity finishes at once. The
 * reply is handled later in the callback, which shows a toast for statuses "0", "1" and "2" only.
 */
package cn.elnetia.parking.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.models.LoginState;
import cn.elnetia.parkinglock.utils.LogManager;
import cn.elnetia.parkinglock.utils.ShareDataTool;
import cn.elnetia.parkinglock.utils.ToastUtils;
import cn.elnetia.parkinglock.utils.ToosUtils;

import com.example.parkinglock.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.codehaus.xfire.util.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 * 
 */
public class SuggestActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;// 返回
	private EditText back_text;// 内容
	private EditText back_phone;// 联系方式
	private TextView back_ok;// 提交
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest_activity);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_title);
		back = (ImageView) findViewById(R.id.title_back);
		back_text = (EditText) findViewById(R.id.sug_text);
		back_phone = (EditText) findViewById(R.id.sug_phone);
		back_ok = (TextView) findViewById(R.id.sug_ok);

		title.setText("意见反馈");
		back.setOnClickListener(this);
		back_ok.setOnClickListener(this);
	}

	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sug_ok:
			// No field is validated, so empty text is sent as it is. finish() runs right after the
			// request is queued, before any reply, and the callback still uses this activity as
			// its toast context.
			sendSuggest();// 意见反馈
			finish();
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 意见反馈
	 */
	private void sendSuggest() {
		RequestParams rp = new RequestParams();
		// HTTP header names are case-insensitive, so this lower-case spelling works as
		// Content-Type.
		rp.addHeader("content-Type", "application/json");
		// The credential is "user:token" joined with a colon and Base64-encoded from the
		// platform's default charset bytes, then prefixed with "Basic ".
		String auth ="Basic " +  Base64.encode((ShareDataTool.getUser(this) + ":" + ShareDataTool.getToken(this)).getBytes());
		rp.addHeader("Authorization", auth);
		final JSONObject object = new JSONObject();
		try {
			object.put("mobile", ToosUtils.getTextContent(back_phone));
			object.put("feedback", ToosUtils.getTextContent(back_text));

			
			rp.setBodyEntity(new StringEntity(object.toString(),"UTF-8"));
		} catch (JSONException | UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils utils = new HttpUtils();
		// No timeout is configured here, unlike the register requests, so the HttpUtils default
		// applies.
		utils.send(HttpRequest.HttpMethod.POST,
				"http://parking-service.example/lookout/services/feedback/addFeedback", rp,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						LogManager.LogShow("asd", response.result, 112);
						final Gson gson = new Gson();
						LoginState state = gson.fromJson(response.result,
								LoginState.class);
						// The three checks are independent ifs; a status outside "0", "1" and "2"
						// shows nothing.
						if ("0".equals(state.statusCode)) {
							Toast.makeText(SuggestActivity.this, "提交反馈成功", Toast.LENGTH_LONG).show();
						}
						if("1".equals(state.statusCode)){
							ToastUtils.displayShortToast(SuggestActivity.this, state.message);
						}
						if("2".equals(state.statusCode)){
							ToastUtils.displayShortToast(SuggestActivity.this, state.message);
						}
					}

					public void onFailure(HttpException error, String msg) {
						Toast.makeText(SuggestActivity.this, "网络连接失败", Toast.LENGTH_LONG)
								.show();
					}
				});
	}
}
