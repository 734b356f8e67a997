/*
 * Presents a phone-and-password login form and, on a valid submission, posts the credentials as
 * JSON to the login service. Input is checked by checkedRegister and then by the agreement
 * checkbox before sendLogin runs. Other taps open the agreement, registration or password-recovery
 * screens, or close this screen. On a statusCode of "0" the phone number and the MD5 of the
 * password are stored through ShareDataTool, the main screen is started, and postToken then sends
 * the push registration id, authenticated with the values just stored. Every other status and
 * every network failure only shows a toast.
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
import com.umeng.message.UmengRegistrar;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.codehaus.xfire.util.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private TextView go_register, loginTextView, go_findpassword,
			agree_grant;
	private EditText login_phonEditText, login_passwordEditText;
	private CheckBox checkBox_agreeBox;
	private TextView loginagreeTextView;
	private ImageView back;
	private TextView title;
	private View pro;
	/**
	 * Push registration id, read once in onCreate; postToken sends whatever value it held at that
	 * moment as search_divicetoken.
	 */
	private String search_divicetoken = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();

		search_divicetoken = UmengRegistrar.getRegistrationId(this);

	}

	/**
	 * Registers this activity as click listener for the five tappable views that onClick switches
	 * on; pro is the progress view shown while the login request runs.
	 */
	private void initView() {

		login_phonEditText = (EditText) findViewById(R.id.loginphone);
		login_passwordEditText = (EditText) findViewById(R.id.pasword);
		checkBox_agreeBox = (CheckBox) findViewById(R.id.login_agreement);
		loginagreeTextView = (TextView) findViewById(R.id.lockparking_agree);
		loginTextView = (TextView) findViewById(R.id.loginsure_ok);
		go_findpassword = (TextView) findViewById(R.id.go_findpassword);

		go_findpassword.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title_title);
		back = (ImageView) findViewById(R.id.title_back);
		title.setVisibility(View.GONE);
		go_register = (TextView) findViewById(R.id.go_register);
		go_register.setOnClickListener(this);
		loginTextView.setOnClickListener(this);
		agree_grant = (TextView) findViewById(R.id.lockparking_agree);
		agree_grant.setOnClickListener(this);
		back.setOnClickListener(this);
		pro = findViewById(R.id.login_pro);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.lockparking_agree:
			Intent intent3 = new Intent(LoginActivity.this,
					AgreeParkingActivity.class);
			startActivity(intent3);
			break;
		case R.id.loginsure_ok:

			// Validation runs before the checkbox test, so empty or non-phone input gets its own
			// toast first. Only when both pass does sendLogin fire.
			if (checkedRegister()) {
				if (checkBox_agreeBox.isChecked()) {
					sendLogin();
				} else {
					Toast.makeText(this, "请阅读并同意协议", Toast.LENGTH_SHORT).show();
				}

			}
			break;
		case R.id.go_register:
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.go_findpassword:

			Intent intent2 = new Intent(this, FindPasswordActivity.class);
			startActivity(intent2);
			break;
		case R.id.title_back:
			finish();
			break;
		}
	}

	/*
	 * 推送
	 */
	private void postToken() {
		// Builds Basic auth from the user and token read back from ShareDataTool, joined as
		// "user:token" and base64-encoded after "Basic ". sendLogin saves both just before calling
		// this, so the header carries the phone number and the password digest.
		RequestParams rp = new RequestParams();
		String auth = "Basic "
				+ Base64.encode((ShareDataTool.getUser(this) + ":" + ShareDataTool
						.getToken(this)).getBytes());

		rp.setHeader("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");
		rp.addHeader("Authorization", auth);

		rp.addBodyParameter("search_zdtype", "2");
		rp.addBodyParameter("search_mobile",
				ToosUtils.getTextContent(login_phonEditText));
		rp.addBodyParameter("search_divicetoken", search_divicetoken);
		rp.addBodyParameter("search_type", "saveToken");
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);
		utils.send(HttpRequest.HttpMethod.POST,
				"http://lockservice.example/servlet/ParklockServlet", rp,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Gson gson = new Gson();
						LoginState state = gson.fromJson(response.result,
								LoginState.class);
						// Each status only produces a toast with the server message and nothing is
						// stored. "0" and unknown codes show it long; "1" and "2" show it short
						// through ToastUtils.
						if ("0".equals(state.statusCode)) {
							Toast.makeText(LoginActivity.this, state.message,
									Toast.LENGTH_LONG).show();
						}
						else if ("1".equals(state.statusCode)) {
							ToastUtils.displayShortToast(LoginActivity.this,
									state.message);
						}
						else if ("2".equals(state.statusCode)) {
							ToastUtils.displayShortToast(LoginActivity.this,
									state.message);
						} else {
							Toast.makeText(LoginActivity.this, state.message,
									Toast.LENGTH_LONG).show();

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(LoginActivity.this, "网络连接失败",
								Toast.LENGTH_LONG).show();
					}

				});
	}

	/**
	 * Posts {mobile, password} as a UTF-8 JSON body, with the password replaced by its
	 * Mdutils.GetMD5Code digest. If building the JSON or the entity throws, the exception is only
	 * printed and the request is still sent without that body.
	 */
	private void sendLogin() {
		RequestParams rp = new RequestParams();
		rp.addHeader("content-Type", "application/json");

		JSONObject object = new JSONObject();
		try {
			object.put("mobile",
					ToosUtils.getTextContent(login_phonEditText));
			object.put("password", Mdutils.GetMD5Code(ToosUtils
					.getTextContent(login_passwordEditText)));
			rp.setBodyEntity(new StringEntity(object.toString(),
					"UTF-8"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils utils = new HttpUtils();
		utils.configTimeout(20000);

		utils.send(HttpRequest.HttpMethod.POST,
				"http://lockservice.example/lookout/services/user/login", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// Shows the progress view for the duration of the request; both onSuccess
						// and onFailure hide it again.
						pro.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pro.setVisibility(View.GONE);
						Gson gson = new Gson();
						LoginState state = gson.fromJson(response.result,
								LoginState.class);
						// Status "0" means success. User and token are saved before postToken
						// runs, because postToken reads them back from ShareDataTool for its
						// Authorization header.
						if ("0".equals(state.statusCode)) {
							ShareDataTool.saveToken(LoginActivity.this,
									state.statusCode);
							ToastUtils
									.displayShortToast(LoginActivity.this,"登陆成功");
							
							ShareDataTool.saveUser(LoginActivity.this,
									ToosUtils
											.getTextContent(login_phonEditText));
							// This second saveToken replaces the status code stored above. The
							// token that persists is therefore the MD5 of the entered password,
							// the same digest sent in the login body.
							ShareDataTool.saveToken(LoginActivity.this,
									Mdutils.GetMD5Code(ToosUtils
											.getTextContent(login_passwordEditText)));
							Intent intent = new Intent(LoginActivity.this,
									MainActivity.class);
							startActivity(intent);
							// This activity is not finished here, so login_phonEditText still
							// holds the number that postToken reads for search_mobile.
							postToken();
						}
						else if ("1".equals(state.statusCode)) {
							ToastUtils.displayShortToast(LoginActivity.this,
									state.message);
						}
						else if ("2".equals(state.statusCode)) {
							ToastUtils.displayShortToast(LoginActivity.this,
									state.message);
						} else {
							ToastUtils.displayShortToast(LoginActivity.this,
									state.message);

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The progress view must be hidden here as well, or it would stay visible
						// after a failed request.
						pro.setVisibility(View.GONE);
						ToastUtils.displayShortToast(LoginActivity.this, "网络连接失败");
					}

				});
	}

	/**
	 * 验证输入合法性：包括手机号合法性和密码不为空
	 */
	private boolean checkedRegister() {
		// Checks stop at the first failure, each with its own toast: empty phone, then
		// ToosUtils.MatchPhone on the text, then empty password. The password is not checked
		// beyond being non-empty.
		if (!ToosUtils.isTextNotEmpty(login_phonEditText)) {
			ToastUtils.displayShortToast(LoginActivity.this, "手机号不能为空");
			return false;
		} else if (!ToosUtils.MatchPhone(ToosUtils
				.getTextContent(login_phonEditText))) {
			ToastUtils.displayShortToast(LoginActivity.this, "帐号不是手机号");
			return false;
		} else if (!ToosUtils.isTextNotEmpty(login_passwordEditText)) {
			ToastUtils.displayShortToast(LoginActivity.this, "密码不能为空");
			return false;
		} else {
			return true;
		}

	}

}
