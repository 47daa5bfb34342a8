/*
 * Handles phone-number login. The entered phone and password are checked locally, then posted to
 * the server, with the base address taken from the url string resource. On success the server's
 * reply is stored as the current user, and the page either closes itself or opens MainActivity,
 * depending on a launch extra. The page registers with AppManager so it can be finished from here
 * and from the registration flow. Views and click handling are wired by xUtils injection in
 * onCreate.
 */
package com.zenvorio.dudu.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvorio.dudu.R;
import com.zenvorio.dudu.activity.AppManager;
import com.zenvorio.dudu.activity.MainActivity;
import com.zenvorio.dudu.nohttp.FastJsonRequest;
import com.zenvorio.dudu.nohttp.HttpCallBack;
import com.zenvorio.dudu.nohttp.NoHttpUtil;
import com.zenvorio.dudu.util.StringUtil;
import com.zenvorio.dudu.util.UserUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;

import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * Intent extra key. When true, a successful login only closes this page and returns to the
	 * caller instead of opening MainActivity.
	 */
	public static final String PARAM_FINISH_THIS = "finishSelf";

	@ViewInject(R.id.login_account)
	private EditText login_account;// 账号
	
	@ViewInject(R.id.login_password)
	private EditText login_password;// 密码
	@ViewInject(R.id.login_forget)
	private TextView login_forget;// 忘记密码
	@ViewInject(R.id.login_btn)
	private Button login_btn;// 登陆
	@ViewInject(R.id.login_register)
	private TextView login_register;// 注册
	@ViewInject(R.id.login_cancle)
	private ImageView login_cancle;//退出该登陆页面
	
	private String url;
	private String userName;
	private String password;
	/**
	 * Created in onCreate and used by the login callback to replace the stored user.
	 */
	private UserUtil uu;
	// 是否finish掉该中间页
	private boolean isFinishSelf = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Registered with AppManager so finishActivity calls here, and the class-based calls in
		// RegisterTwoActivity, can close this page.
		AppManager.getAppManager().addActivity(this);
		uu = new UserUtil();
		isFinishSelf = getIntent().getBooleanExtra(PARAM_FINISH_THIS, false);
		// Must run before any click arrives, because login() dereferences the injected EditText
		// fields and the @OnClick handler is bound here.
		ViewUtils.inject(this);
	}
	/**
	 * xUtils routes clicks from the four listed views to this method; any other id falls to
	 * default and does nothing.
	 */
	@OnClick({R.id.login_btn, R.id.login_forget, R.id.login_register ,R.id.login_cancle })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// 登陆操作
			login();
			break;
		case R.id.login_forget:
			// 忘记密码
			Intent intent = new Intent(getApplicationContext(),ForgetFirstActivity.class);
			startActivity(intent);
			break;
			
		case R.id.login_register:
			//跳转到注册页面
			Intent intent2 = new Intent(getApplicationContext(),RegisterFirstActivity.class);
			startActivity(intent2);
			break;
			
		case R.id.login_cancle:
			AppManager.getAppManager().finishActivity();
			break;
		default:
			break;
		}
	}
	/**
	 * Handles the reply to the login request. The JSON field "msg" holds either an error keyword
	 * or, on success, the user data string itself.
	 */
	private HttpCallBack<String> callBack = new HttpCallBack<String>() {

		@Override
		public void onSucceed(int what, Response<String> response) {
			try {
				//返回登陆的相关信息
				String r = new JSONObject(response.get()).getString("msg");
				Log.d("登陆的信息资料",r);
				// Only the exact keywords "userError" and "error" count as failures; any other msg
				// value is treated as user data and saved.
				if(r.equals("userError")){
					//用户不注册或者密码错误
					toast("账号或密码输入错误");
				}else if(r.equals("error")){
					toast("登录失败!");
				}else{
					//登陆成功，清除原有数据，并且再次修改数据
					uu.clearUser(LoginActivity.this);
					uu.setUser(r, LoginActivity.this);
					//该页面接收用户登陆状态
					if (isFinishSelf) {
						AppManager.getAppManager().finishActivity();
					}else {
						//跳转至主页
						Intent intent = new Intent(getApplicationContext(),MainActivity.class); 
						AppManager.getAppManager().finishActivity();
						startActivity(intent);
					}
					
				}
			} catch (Exception e) {
				// A malformed reply or a missing "msg" field is only printed; the user gets no
				// toast.
				e.printStackTrace();
			}
		}
	};

	/**
	 * Checks run in order: empty phone, phone format, empty password. The first failure shows a
	 * toast and nothing is sent. Input is trimmed, so a field of spaces counts as empty.
	 */
	private void login() {
		//登陆
		//获取输入的手机号码和密码
		userName = login_account.getText().toString().trim();
		password = login_password.getText().toString().trim();
		if (StringUtil.empty(userName)) {
			Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.isMobileNumber(userName)) {
			Toast.makeText(getApplicationContext(), "输入的不是手机号码", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.empty(password)) {
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			//账号登陆
			url = getResources().getString(R.string.url) + "User/doLogin" + "/tel/" + StringUtil.urlCode(userName);
			FastJsonRequest request = new FastJsonRequest(url,RequestMethod.POST);
			request.add("password", password);//密码放在请求体里，不进URL
			// The request is tagged with id 1, and callBack handles its reply.
			NoHttpUtil.getNewInstance().add(this, request, callBack, 1, true, true, true);
		}
	}

	// 弹出短提示
	public void toast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

}
