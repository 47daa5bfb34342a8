/*
 * First step of password recovery. When the head bar's next button is tapped, the typed phone
 * number is checked for being empty and for being a mobile number. It then requests a code by GET,
 * with the number URL-encoded in the path. On a success reply it opens the second step with the
 * number as the "tel" extra. The layout comes from getScrollViewContentLayoutId, and findView
 * injects the views and builds the head bar.
 */
package com.zenvorio.dudu.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zenvorio.dudu.R;
import com.zenvorio.dudu.activity.IndexBaseActivity;
import com.zenvorio.dudu.nohttp.FastJsonRequest;
import com.zenvorio.dudu.nohttp.HttpCallBack;
import com.zenvorio.dudu.nohttp.NoHttpUtil;
import com.zenvorio.dudu.util.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetFirstActivity extends IndexBaseActivity{
	//这里只接受输入手机号
	
	@ViewInject(R.id.forget_account)//手机号输入框
	private EditText forget_account;
	/**
	 * Set on each next tap and read later in the callback, so the number passed on is the one last
	 * submitted.
	 */
	private String tel;
	
	@Override
	protected int getScrollViewContentLayoutId() {
		return R.layout.activity_forget_first;
	}
	

	@Override
	public void findView() {
		ViewUtils.inject(this);//依赖注入模块
		initCommonHead();//标题初始化
		getCommonHead().setTitle("找回密码1/2");//子类继承的获得Head布局方法方法 返回commonHead然后方法它下面的setTitle();
		getCommonHead().setBarRightTxtView("下一步", new View.OnClickListener() {
			//标题栏上面的下一步按钮被点击
			@Override
			public void onClick(View v) {
				//获取手机号码
				tel = forget_account.getText().toString().trim();
				//首先验证手机号是否为空
				if(StringUtil.empty(tel)){
					toast("请输入手机号码");
				}else if(!StringUtil.isMobileNumber(tel)){//然后验证不为空的情况下，号码是否做到正确
					toast("输入的不是手机号码，请重新输入！");
				}else {
					//如果都验证了，那么可以访问，验证码了
					String serverCodeUrl = getResources().getString(R.string.url)+"User/getCodeForPW/tel/"+StringUtil.urlCode(tel);
					//设置查询方式
					FastJsonRequest request = new FastJsonRequest(serverCodeUrl,RequestMethod.GET);
					//第一个参数是要访问的函数，后面一个是查询方式
					//把请求加入到异步队列，
					//this当前第一个参数时context，callBack是请求返回结果后执行的逻辑
					NoHttpUtil.getNewInstance().add(ForgetFirstActivity.this, request, callBack, 1, false, true, true);
				}
			}
		});
	}
	
	// HttpCallBack 是NoHttp里面的回调监听函数，这里是success就是请求成功
	private HttpCallBack<String> callBack = new HttpCallBack<String>() {
		//响应成功就是运行这个方法
		@Override
		public void onSucceed(int what, Response<String> response) {
			try {
				// A non-JSON body or a missing msg key lands in the catch and shows the busy
				// message.
				JSONObject json = new JSONObject(response.get());//拿到返回的json字符串的值
				String r = json.getString("msg");//根据json中的param（key值从json取值）
				if(r.equals("sendError")){
					toast("短信发送失败");
				}else if(r.equals("telError")){
					toast("操作失败，该手机未注册过!");
				}else{
					// Any msg other than sendError or telError is treated as a sent code, and this
					// step stays on the stack beneath the next one.
					toast("验证码发送成功，请查看短信!");
					//下一页当然就是2/2啦
					Intent intent = new Intent(ForgetFirstActivity.this.getApplicationContext(),ForgetTwoActivity.class);
					intent.putExtra("tel", tel);// 把输入的手机号带过下一个界面utra方式
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				toast("系统繁忙，请稍后重试");
			}
		}
	};
}
