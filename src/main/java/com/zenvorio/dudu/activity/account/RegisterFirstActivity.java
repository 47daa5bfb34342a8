/*
 * First registration step. It checks the phone number and the agreement checkbox, then asks the
 * server to send a verification SMS. When the server accepts, it opens RegisterTwoActivity with
 * the phone under the extra "tel". The layout comes from getScrollViewContentLayoutId, and
 * findView injects the views and installs the "next" action on the shared header.
 */
package com.zenvorio.dudu.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvorio.dudu.R;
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

/**
 * 注册页面（第一步）
 */
public class RegisterFirstActivity extends IndexBaseActivity {
	/** 注册第一步界面中的控件 */
	@ViewInject(R.id.register_account)
	private EditText register_account;// 手机号码
	@ViewInject(R.id.register_agreement)
	private TextView register_agreement;// 用户协议
	@ViewInject(R.id.register_checkbox)
	private CheckBox register_checkbox;// 是否阅读过并打钩

	/** 接收到的相关的参数*/
	private String tel;
	/**
	 * Supplies the content layout that the IndexBaseActivity base places in its scroll view.
	 */
	@Override
	protected int getScrollViewContentLayoutId() {
		return R.layout.activity_register_one;
	}
	@Override
	public void findView() {
		// Injection runs before initCommonHead and before the checkbox is touched, since both rely
		// on the injected fields.
		ViewUtils.inject(this);
		initCommonHead();
		getCommonHead().setTitle("注册(1/2)");
		//默认CheckBox打钩
		register_checkbox.setChecked(true);
		// The header's right text acts as the "next" button. The checkbox starts ticked, so only
		// an explicit untick blocks this step.
		getCommonHead().setBarRightTxtView("下一步", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取该手机号码，判断，是否合法，否则不能下一步
				tel = register_account.getText().toString().trim();
				// Checks run in order: empty phone, phone format, agreement unticked. Only when
				// all pass is the SMS request sent.
				if (StringUtil.empty(tel)) {
					toast("请输入手机号码");
				} else if (!StringUtil.isMobileNumber(tel)) {
					toast("输入的不是手机号码，请重新输入！");
				} else if (!register_checkbox.isChecked()) {
					toast("请阅读《用户协议》,并打钩");
				} else{
					//网络请求服务器发送验证码短信
					String serverCodeUrl = getResources().getString(R.string.url) + "User/getCode" + "/tel/" + StringUtil.urlCode(tel);
					// A GET request, with the phone carried only in the path segment
					// "/tel/<encoded phone>".
					FastJsonRequest request = new FastJsonRequest(serverCodeUrl,RequestMethod.GET);
					// The request is tagged with id 1. The phone stays in the tel field so the
					// callback can forward it.
					NoHttpUtil.getNewInstance().add(RegisterFirstActivity.this, request, callBack, 1, false, true, true);
				}
			}
		});
	}
	/**
	 * The checkbox id is listed, but it has no case below, so ticking is left to the widget
	 * itself.
	 */
	@OnClick({ R.id.register_checkbox, R.id.register_agreement })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_agreement:
			toast("跳转到用户协议界面");
			break;
		default:
			break;
		}
	}

	/**
	 * Reads "msg" from the reply. "sendError" and "telError" are failures, and any other value
	 * means the SMS went out.
	 */
	private HttpCallBack<String> callBack = new HttpCallBack<String>() {
		@Override
		public void onSucceed(int what, Response<String> response) {
			try {
				String r = new JSONObject(response.get()).getString("msg");
				if(r.equals("sendError")){
					toast("短信发送失败");
				}else if(r.equals("telError")) {
					toast("注册失败，该手机已注册过!");
				}else{
					toast("验证码发送成功，请查看短信!");
					Intent intent = new Intent(getApplicationContext(),RegisterTwoActivity.class);
					// The tel value set at click time is passed under the key "tel", which
					// RegisterTwoActivity reads back.
					intent.putExtra("tel", tel);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// An unparsable reply gives a generic busy toast instead of moving on.
				toast("系统繁忙，请稍后重试");
			}
		}
	};
}
