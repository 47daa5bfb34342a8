/*
 * Second step of password recovery. It reads the phone number from the "tel" extra and starts a
 * 60-second countdown that disables the resend label. It lets the user resend the code or submit
 * the code with a new password. Both requests share one callback and are told apart by what: 1 for
 * a resend and 2 for the reset POST. On a reset reply of ok it opens login and closes both
 * recovery steps through AppManager.
 */
package com.zenvorio.dudu.activity.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvorio.dudu.R;
import com.zenvorio.dudu.activity.AppManager;
import com.zenvorio.dudu.activity.IndexBaseActivity;
import com.zenvorio.dudu.nohttp.FastJsonRequest;
import com.zenvorio.dudu.nohttp.HttpCallBack;
import com.zenvorio.dudu.nohttp.NoHttpUtil;
import com.zenvorio.dudu.util.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetTwoActivity extends IndexBaseActivity{
	//这是找回密码的第二页，其实就是重设密码
	@ViewInject(R.id.acquire_security_code)
	//重新获取验证码
	private TextView acquire_security_code;
	@ViewInject(R.id.forget_security_code)
	//验证码输入框
	private EditText forget_security_code;
	@ViewInject(R.id.forget_password)
	//新密码输入框
	private EditText forget_password;
	@ViewInject(R.id.forget_text)
	//提示句子
	private TextView forget_text;
	
	
	/**
	 * Started in findView and restarted on each resend; cancelled in onDestroy so it no longer
	 * ticks after the screen closes.
	 */
	private TimeCount timer;
	private String tel;
	private String code;
	
	@Override
	protected int getScrollViewContentLayoutId() {
		return R.layout.activity_forget_two;
	}


	@Override
	public void findView() {
		ViewUtils.inject(this);
		initCommonHead();
		getCommonHead().setTitle(" 找回密码2/2");
		tel = getBundleExtrasString("tel");//intent取值方式
		forget_text.setText("短信验证码已向"+tel+"发送，请留言查收");
		//唯一显示完成按钮
		getCommonHead().setBarRightTxtView("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//调用自己的方法
				forgetToLoad();
			}
		});
		//启动倒计时
		timer = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		timer.start();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();//离开页面时停止倒计时
		super.onDestroy();
	}
	
	/**
	 * Restarting the countdown disables the label again before the code request is resent with
	 * what 1.
	 */
	@OnClick({R.id.acquire_security_code})//点击事件
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.acquire_security_code:
			timer.start();
			String serverCodeUrl = getResources().getString(R.string.url)+"User/getCodeForPW/tel/"+StringUtil.urlCode(tel);
			FastJsonRequest request = new FastJsonRequest(serverCodeUrl,RequestMethod.GET);
			NoHttpUtil.getNewInstance().add(this, request, callBack, 1, false, true, true);
			break;

		default:
			break;
		}
		
	}
	
	//重新获取验证码
	@SuppressLint("ResourceAsColor")
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		/**
		 * Integer division truncates, e.g. 42700 ms left shows 42; the label stays grey and
		 * unclickable while time remains.
		 */
		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示
			acquire_security_code.setTextColor(getResources().getColor(R.color.gray));
			acquire_security_code.setClickable(false);
			acquire_security_code.setText(millisUntilFinished / 1000 + "秒可重新获取");
		}
		@Override
		public void onFinish() {//计时完毕时触发
			// When time runs out, the label turns white and can be tapped again.
			acquire_security_code.setTextColor(getResources().getColor(R.color.white));
			acquire_security_code.setText("重新获取验证码");
			acquire_security_code.setClickable(true);
		}
	}

	// HttpCallBack 是NoHttp里面的回调监听函数，这里是success就是请求成功
	private HttpCallBack<String> callBack = new HttpCallBack<String>() {
		//响应成功就是运行这个方法
		@Override
		public void onSucceed(int what, Response<String> response) {
			//根据不同的请求值做不同的回调动作
			if (what == 1) {
				// A resend reply: sendError and telError get their own messages, and any other msg
				// counts as sent.
				try {
					JSONObject json = new JSONObject(response.get());//拿到返回的json字符串的值
					String r = json.getString("msg");//根据json中的param（key值从json取值）
					if(r.equals("sendError")){
						toast("短信发送失败");
					}else if(r.equals("telError")){
						toast("操作失败，该手机未注册过!");
					}else{
						toast("验证码发送成功，请查看短信!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toast("系统繁忙，请稍后重试");
				}
			} else if (what == 2) {
				// A reset reply: only ok, codeError and error are handled, and any other msg shows
				// nothing.
				try {
					JSONObject json = new JSONObject(response.get());
					String r = json.getString("msg");
					if(r.equals("ok")){
						//密码修改成功，完成后，一路finish到登陆界面
						Intent intent = new Intent(ForgetTwoActivity.this.getApplicationContext(),LoginActivity.class);
						startActivity(intent);
						// Login is started first, then the first step is closed by class and the
						// no-argument finishActivity is called.
						AppManager.getAppManager().finishActivity(ForgetFirstActivity.class);
				    	AppManager.getAppManager().finishActivity();
					}else if(r.equals("codeError")){
						toast("输入的验证码错误");
					}else if(r.equals("error")){
						toast("密码修改失败!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// A reply with a what other than 1 or 2 shows the busy message.
				toast("系统繁忙，请稍后重试");
			}

		}
	};
	
	/**
	 * Requires a non-empty code and a trimmed password of at least 6 characters, e.g. "  abc12 "
	 * trims to 5 and is rejected; tel and code go URL-encoded into the findPW path.
	 */
	private void forgetToLoad(){
		code = forget_security_code.getText().toString().trim();
		String password =forget_password.getText().toString().trim();
		if(code.equals("")){
			toast("请输入验证码");
		}else if(StringUtil.empty(password)){
			toast("请输入你的密码");
		}else if(password.length() < 6){
			toast("密码前后不能为空格，不少于6位");
		}else{
			String forgetUrl =getResources().getString(R.string.url)+"User/findPW/tel/"+StringUtil.urlCode(tel)+"/code/"+StringUtil.urlCode(code) ;
			
			FastJsonRequest request = new FastJsonRequest(forgetUrl,RequestMethod.POST);
			request.add("password", password);//密码放在请求体里，不进URL
			// What 2 sends the reply to the reset branch of callBack; only the first boolean flag
			// differs from the resend call.
			NoHttpUtil.getNewInstance().add(this, request, callBack, 2, true, true, true);
		}

	}
	
}
