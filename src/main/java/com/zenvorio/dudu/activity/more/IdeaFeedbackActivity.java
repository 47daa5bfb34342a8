/*
 * Lets a logged-in user type a feedback message and submit it as a GET request whose path carries
 * the user id and the encoded text. findView first injects the views and sets up the header. If no
 * stored user passes checkUser, it opens the login screen and adds no submit button. Otherwise the
 * header's right-side button reads the text, hides the keyboard and queues the request. callBack
 * shows a result toast and closes the screen through AppManager only when the server's msg field
 * equals "ok".
 */
package com.zenvorio.dudu.activity.more;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zenvorio.dudu.R;
import com.zenvorio.dudu.activity.AppManager;
import com.zenvorio.dudu.activity.IndexBaseActivity;
import com.zenvorio.dudu.activity.account.LoginActivity;
import com.zenvorio.dudu.nohttp.FastJsonRequest;
import com.zenvorio.dudu.nohttp.HttpCallBack;
import com.zenvorio.dudu.nohttp.NoHttpUtil;
import com.zenvorio.dudu.util.StringUtil;
import com.zenvorio.dudu.util.UserUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IdeaFeedbackActivity extends IndexBaseActivity{

	@ViewInject(R.id.more_idea_feedback_text)
	private EditText more_idea_feedback_text;

	/**
	 * User id read from the stored user JSON; it stays 0 when getInt throws and the JSONException
	 * is caught, and that 0 is then sent in the request path.
	 */
	private int id;
	private UserUtil uu;
	private String mText;

	@Override
	protected int getScrollViewContentLayoutId() {
		return R.layout.activity_more_idea_feedback;
	}

	@Override
	public void findView() {
		ViewUtils.inject(this);
		initCommonHead();
		getCommonHead().setTitle(" 意见反馈");

		uu = new UserUtil();
		
		//判断是否登陆，否跳转登陆页面
		if (!uu.checkUser(IdeaFeedbackActivity.this)) {
			Intent intent = new Intent(this, LoginActivity.class);
			// The login screen gets finishSelf set to true; this activity is still started but is
			// left with no submit action.
			intent.putExtra("finishSelf", true);
			startActivity(intent);
		}else{
			JSONObject user = uu.getUser(IdeaFeedbackActivity.this);
			try {
				id = user.getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getCommonHead().setBarRightTxtView("提交", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mText = more_idea_feedback_text.getText().toString().trim();
					// Because of the trim, input made only of spaces reaches this check as an
					// empty string.
					if (StringUtil.empty(mText)) {
						toast("请输入你要反馈的意见");
					}else{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
						if (imm.isActive()) {  
						    imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);   
						}
						// The user id and the feedback text both go into URL path segments, not
						// query parameters; the text passes through StringUtil.urlCode first.
						String url = getResources().getString(R.string.url) + "User/doMsg/fromId/"+ id +"/content/" + StringUtil.urlCode(mText) ;
						FastJsonRequest requset = new FastJsonRequest(url, RequestMethod.GET);
						// The what value 1 is handed back to callBack.onSucceed, which treats any
						// other value as a failure.
						NoHttpUtil.getNewInstance().add(IdeaFeedbackActivity.this, requset, callBack, 1, true, true, true);
					}
				}
			});
		}
	}

	private HttpCallBack<String> callBack = new HttpCallBack<String>() {
		@Override
		public void onSucceed(int what, Response<String> response) {
		
			try {
				if (what == 1) {
					// Parses the response body as JSON and reads msg; a non-JSON body or a missing
					// msg key throws into the catch below, which shows the busy toast.
					String r = new JSONObject (response.get()).getString("msg");
					Log.d("个人中心显示的信息",r );
					if (r.equals("ok")) {
						toast("您的意见我们已收到，谢谢支持");
						// Closing after success goes through AppManager's no-argument
						// finishActivity rather than this activity's finish().
						AppManager.getAppManager().finishActivity();
					} else {
						toast("系统繁忙，请稍后重试");
					}
				} else {
					toast("系统繁忙，请稍后重试");
				}
			} catch (Exception e) {
				e.printStackTrace();
				toast("系统繁忙，请稍后重试");
			}
		}
	};

}
