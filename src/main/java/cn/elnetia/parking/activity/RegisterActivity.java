/*
 * Registers a new account from a phone number and a password. Setup makes this activity the click
 * handler for the back arrow, the SMS password button, the agreement link and the register button.
 * The SMS button checks the phone number, sends it in a GET request and starts a countdown on the
 * button. The register button also needs a password and a ticked agreement box before it posts a
 * JSON body. A register reply with status "0" stores the phone number and the Mdutils.GetMD5Code
 * value of the password through ShareDataTool, then opens MainActivity; other statuses show the
 * server's message.
 */
package cn.elnetia.parking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.models.LoginState;
import cn.elnetia.parkinglock.utils.CountDown;
import cn.elnetia.parkinglock.utils.LogManager;
import cn.elnetia.parkinglock.utils.Mdutils;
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

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private EditText ed_phone;// 手机号
	private EditText ed_password;// 密码
	private ImageView back;// 返回
	private CheckBox agree_mentBox;// 注册协议
	private TextView consultation_text;// 查看协议文字
	private TextView register_ok;// 注册
	private TextView title;
	private TextView getpassword;// 获取密码

	private NameValuePair nameValuePairs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// Must run after setContentView, because findViewById only finds views in the layout that
		// is already inflated and would return null before it.
		initeView();
	}

	private void initeView() {
		title = (TextView) findViewById(R.id.title_title);
		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		ed_phone = (EditText) findViewById(R.id.edit_phone);
		ed_password = (EditText) findViewById(R.id.edit_password);
		agree_mentBox = (CheckBox) findViewById(R.id.agree_ment);
		consultation_text = (TextView) findViewById(R.id.consultation);
		register_ok = (TextView) findViewById(R.id.register_ok);

		getpassword = (TextView) findViewById(R.id.getpassword_ok);
		getpassword.setOnClickListener(this);
		
		register_ok.setOnClickListener(this);
		consultation_text.setOnClickListener(this);
		title.setText("注册");

	}

	
	/**
	 * Dispatches by view id, and each id is wired in initeView; ids not listed there never reach
	 * this method.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getpassword_ok:
			//获取短信密码
			if(checkedEdit()){
				getPassword();
				// The countdown starts as soon as validation passes, without waiting for the
				// reply, because getPassword only queues the request and answers through a
				// callback. CountDown receives the button and two ARGB colour ints.
				CountDown timeCount = new CountDown(getpassword,0xfff30008,0xff969696);
				timeCount.start();
			}	
			
			break;
		case R.id.consultation:
			//查看协议
			startActivity(new Intent(this, AgreeParkingActivity.class));
			break;
		case R.id.register_ok:
			//注册
			if(checkedRegister()){
				// The agreement box is checked only after the field checks pass, so an empty or
				// invalid phone number is reported before the agreement prompt.
				if(agree_mentBox.isChecked()){
					sendRegister();
				}else{
					Toast.makeText(this, "请阅读并同意协议", Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
		case R.id.title_back:
			//返回
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 注册的验证
	 */
	private boolean checkedRegister() {
		// Checks stop at the first failure and show exactly one toast, in this order: empty phone,
		// phone rejected by ToosUtils.MatchPhone, empty password; true comes back only when all
		// three pass.
		if(!ToosUtils.isTextNotEmpty(ed_phone)){
			ToastUtils.displayShortToast(this, "手机号不能为空");
		}else if(!ToosUtils.MatchPhone(ToosUtils.getTextContent(ed_phone))){
			ToastUtils.displayShortToast(this, "帐号不是手机号");
		}else if(!ToosUtils.isTextNotEmpty(ed_password)){
			ToastUtils.displayShortToast(this, "密码不能为空");
		}else{
			return true;
		}
		return false;
	}
	/**
	 * 获取密码前的验证
	 */
	private boolean checkedEdit() {
		// Same order as checkedRegister but without the password check, because the SMS request
		// needs only the phone number.
		if(!ToosUtils.isTextNotEmpty(ed_phone)){
			ToastUtils.displayShortToast(this, "手机号不能为空");
		}else if(!ToosUtils.MatchPhone(ToosUtils.getTextContent(ed_phone))){
			ToastUtils.displayShortToast(this, "帐号不是手机号");
		}else{
			return true;
		}
		return false;
	}
	/**
	 * 获取短信密码
	 */
	private void getPassword(){
		final RequestParams rp = new RequestParams();
		final HttpUtils utils = new HttpUtils();
		// The timeout is 20000 ms, which is 20 seconds.
		utils.configTimeout(20000);
		// The phone number is appended to the query string as typed, and rp carries no parameters
		// of its own.
		utils.send(HttpRequest.HttpMethod.GET, "http://parking-service.example/lookout/services/user/getPasswordBySM?mobile="+ToosUtils.getTextContent(ed_phone), rp, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				LogManager.LogShow("aaad", response.result,112);
				final Gson gson = new Gson();
				try {
					// Any exception in this block ends in the parse-failure toast, including the
					// null that Gson returns for an empty body, which then fails on
					// state.statusCode.
					LoginState state = gson.fromJson(response.result, LoginState.class);
					if("0".equals(state.statusCode)){
						ShareDataTool.saveToken(RegisterActivity.this, state.statusCode);
						ToastUtils.displayShortToast(RegisterActivity.this, "获取成功");
					}else{
						// A non-zero status shows the raw status code, not a message.
						ToastUtils.displayShortToast(RegisterActivity.this, state.statusCode);
					}
				} catch (Exception e) {
					ToastUtils.displayShortToast(RegisterActivity.this, "数据解析失败");
				}	
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	/**
	 * 注册的网络访问
	 */
	private void sendRegister() {
		final RequestParams rp = new RequestParams();
		try {
			rp.addHeader("Content-Type", "application/json");
			JSONObject obj = new JSONObject();
			obj.put("mobile",ToosUtils.getTextContent(ed_phone));
			// The body holds the phone number and the Mdutils.GetMD5Code result of the password.
			// It is sent as a UTF-8 string with a JSON Content-Type header.
			obj.put("password",Mdutils.GetMD5Code(ToosUtils.getTextContent(ed_password)));
			LogManager.LogShow("dsa", "dsa" + obj.optString("mobile"), 112);
			rp.setBodyEntity(new StringEntity(obj.toString(),"UTF-8"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogManager.LogShow("aaad", "json"+rp.getEntity().toString(), 112);
		LogManager.LogShow("dsad","http://parking-service.example/lookout/services/user/register", 112);
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		// POST with the same 20 second timeout as the SMS request.
		utils.send(HttpRequest.HttpMethod.POST, "http://parking-service.example/lookout/services/user/register", rp,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						LogManager.LogShow("aaa0000", response.result, 112);
						final Gson gson = new Gson();						
						try {
							LoginState state = gson.fromJson(response.result, LoginState.class);
							// On status "0" the same GetMD5Code value that was sent in the body is
							// saved as the token, next to the phone number saved as the user.
							if("0".equals(state.statusCode)){
								ShareDataTool.saveUser(RegisterActivity.this, ToosUtils.getTextContent(ed_phone));
								ShareDataTool.saveToken(RegisterActivity.this, Mdutils.GetMD5Code(ToosUtils.getTextContent(ed_password)));
								ToastUtils.displayShortToast(RegisterActivity.this, "注册成功");
								Intent intent = new Intent(RegisterActivity.this,MainActivity.class);
								// RegisterActivity is not finished here, so it stays on the back
								// stack under MainActivity.
								startActivity(intent);
							}
							else if("1".equals(state.statusCode)){
								ToastUtils.displayShortToast(RegisterActivity.this, state.message);
							}
							else if("2".equals(state.statusCode)){
								ToastUtils.displayShortToast(RegisterActivity.this, state.message);
							}else{
								ToastUtils.displayShortToast(RegisterActivity.this, state.message);
							}
						} catch (Exception e) {
							ToastUtils.displayShortToast(RegisterActivity.this, "数据解析失败");
						}
					}

					// Only this network-failure path shows a toast; a reply that arrives goes
					// through onSuccess instead.
					public void onFailure(HttpException error, String msg) {
						ToastUtils.displayShortToast(RegisterActivity.this, "网络连接失败");
					}
				});
	}

}
