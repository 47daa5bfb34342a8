/*
 * Second registration step. It takes the phone from the "tel" extra and the SMS code and password
 * from the form, then posts them to the registration endpoint. On success it saves the returned
 * user data, opens MainActivity and asks AppManager to close the registration and login pages. A
 * 60-second countdown started in findView keeps the resend link disabled. Pressing resend restarts
 * the countdown and repeats the SMS request. Both requests share one callback, told apart by id: 1
 * for resend, 2 for register. onActivityResult also handles gallery or photo results, crops them
 * to 250x250 and saves the cropped bitmap to a file.
 */
package com.zenvorio.dudu.activity.account;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvorio.dudu.R;
import com.zenvorio.dudu.activity.AppManager;
import com.zenvorio.dudu.activity.IndexBaseActivity;
import com.zenvorio.dudu.activity.MainActivity;
import com.zenvorio.dudu.nohttp.FastJsonRequest;
import com.zenvorio.dudu.nohttp.HttpCallBack;
import com.zenvorio.dudu.nohttp.NoHttpUtil;
import com.zenvorio.dudu.util.StringUtil;
import com.zenvorio.dudu.util.UserUtil;
import com.zenvorio.dudu.util.ZoomBitmap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yolanda.nohttp.OnUploadListener;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面（第二步）
 */
public class RegisterTwoActivity extends IndexBaseActivity {
	/** 注册第二步界面的控件 */
	@ViewInject(R.id.register_security_code)
	private EditText register_security_code;// 验证码
	@ViewInject(R.id.register_password)
	private EditText register_password;// 登录密码
	@ViewInject(R.id.acquire_security_code)
	private TextView acquire_security_code;// 重新获取验证码
	
	private String code;//用户输入的验证码
	private String password;//用户输入的登陆密码
	private String tel;//接收到手机号码
	private String registerUrl;//注册的url地址
	private UserUtil uu;//用户信息

	@Override
	protected int getScrollViewContentLayoutId() {
		return R.layout.activity_register_two;
	}
	@Override
	public void findView() {
		ViewUtils.inject(this);
		initCommonHead();
		getCommonHead().setTitle("注册2/2");
		//获取上层界面中的手机号码和用户信息（验证码由服务器核对）
		tel = getBundleExtrasString("tel");
		// Used by the callback to store the user data returned on successful registration.
		uu = new UserUtil();
		//完成
		getCommonHead().setBarRightTxtView("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取输入的验证码和登陆密码，判断是否符合要求
				registerToLoad();
			}
		});
		/**
		 * 倒计时60秒
		 */
		timer = new TimeCount(60000, 1000);
		// Counts down 60000 ms in 1000 ms steps. TimeCount updates the resend link on each tick.
		timer.start();
	}
	/**
	 * Assigned in findView, and both onDestroy and the resend click depend on it being set.
	 */
	private TimeCount timer;

	@Override
	protected void onDestroy() {
		// Stops the ticks that would otherwise keep updating the resend link after the page is
		// gone.
		timer.cancel();//离开页面时停止倒计时
		super.onDestroy();
	}

	@OnClick({ R.id.acquire_security_code })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acquire_security_code:
			//重新获取验证码
			timer.start();
			//网络请求服务器重发验证码短信
			String serverCodeUrl = getResources().getString(R.string.url) + "User/getCode" + "/tel/" + StringUtil.urlCode(tel);
			FastJsonRequest request = new FastJsonRequest(serverCodeUrl,RequestMethod.GET);
			// Tagged with id 1, so the first branch of callBack reports the SMS result.
			NoHttpUtil.getNewInstance().add(RegisterTwoActivity.this, request, callBack, 1, false, true, true);
			break;
		default:
			break;
		}
	}
	private HttpCallBack<String> callBack = new HttpCallBack<String>() {
		@Override
		public void onSucceed(int what, Response<String> response) {
			// The request id picks the branch: 1 for an SMS resend, 2 for registration.
			if (what == 1) {
				try {
					String r = new JSONObject(response.get()).getString("msg");
					if(r.equals("sendError")){
						toast("短信发送失败");
					}else if(r.equals("telError")) {
						toast("注册失败，该手机已注册过!");
					}else{
						toast("验证码发送成功，请查看短信!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toast("系统繁忙，请稍后重试");
				}
			}else if(what == 2){
				try {
					String r = new JSONObject(response.get()).getString("msg");
					Log.d("注册返回的信息",r);
					if(r.equals("telError")){
						toast("该手机号码已注册过，不能重复注册");
					}else if(r.equals("codeError")) {
						toast("输入的验证码错误");
					}else if(r.equals("error")) {
						toast("注册失败!");
					}else{
						// On success the msg string itself is the user data. It is saved, and then
						// MainActivity is started.
						uu.setUser(r, getApplicationContext());
						Intent intent = new Intent(getApplicationContext(),MainActivity.class);
						startActivity(intent);
						// The step-one and login pages are finished by class, then this page, so
						// the registration screens are asked to close behind MainActivity.
						AppManager.getAppManager().finishActivity(RegisterFirstActivity.class);
						AppManager.getAppManager().finishActivity(LoginActivity.class);
						AppManager.getAppManager().finishActivity();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// Any other request id gets a generic busy toast.
				toast("系统繁忙，请稍后重试");
			}
			
		}
	};
	/**
	 * 核实验证码和登陆密码
	 */
	public void registerToLoad(){
		// Checks run in order: empty code, empty password, password shorter than 6 characters
		// after trimming. For example, "abc12" has length 5 and is rejected.
		code = register_security_code.getText().toString().trim();
		password = register_password.getText().toString().trim();
		if (code.equals("")) {
			toast("请输入验证码");
		}else if (password.equals("")) {
			toast("请输入登陆密码");
		}else if(password.length() < 6){
			toast("密码前后不能为空格，不少于6位");
		}else {
			//注册
			registerUrl = getResources().getString(R.string.url) + "User/doReg" + "/tel/" + StringUtil.urlCode(tel) + "/code/" + StringUtil.urlCode(code);
			// The phone and code are URL-encoded into the path as /tel/…/code/…, while the
			// password travels in the POST body.
			FastJsonRequest request = new FastJsonRequest(registerUrl,RequestMethod.POST);
			request.add("password", password);//密码放在请求体里，不进URL
			// Tagged with id 2, so the registration branch of callBack handles the reply.
			NoHttpUtil.getNewInstance().add(RegisterTwoActivity.this, request, callBack, 2, true, true, true);
		}
	}
	/*********************************************上传图片**************************************************************/
	/*************************************************调用手机相册剪裁图片  *********************************************************************************/
	private File uploadFile;
	/**
	 * Request 1 is a gallery pick, which is sent straight to the crop action. Request 2 reads the
	 * image at mUri and copies it into MediaStore before cropping. Request 200 is the crop result,
	 * which is saved to a file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Bitmap upbitmap;
		switch (requestCode) {
		
		/** 调用相册返回结果 */
		case 1:
			// No data, for example when the picker is cancelled, means no crop is started.
			if (data != null) {

				Intent intent = new Intent();
				intent.setAction("com.android.camera.action.CROP");
				intent.setDataAndType(data.getData(), "image/*");
				intent.putExtra("crop", "true");
				// Asks for a 1:1 crop scaled to 250x250, with the bitmap returned in the result
				// extras ("return-data"). The result comes back under request code 200.
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 250);
				intent.putExtra("outputY", 250);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 200);
			}
			break;
		/** 读取mUri指向的图片，存入相册后调用裁剪 */
		case 2:
			Log.v("bmp_selectedPhoto", "bmp_selectedPhoto");

			if (mUri == null) {//没有拍照的缓存图片
				break;
			}
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				ContentResolver cr = getContentResolver();
				Bitmap bmp_selectedPhoto = null;
				// The stream is closed automatically. If reading or decoding fails, the bitmap
				// stays null and the crop is skipped.
				try (InputStream in = cr.openInputStream(mUri)) {
					bmp_selectedPhoto = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bmp_selectedPhoto != null) {
					// insertImage saves a copy to the media store and returns its content URI
					// string, which the crop action then opens.
					Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bmp_selectedPhoto,
							null, null));

					Intent intent = new Intent();
					intent.setAction("com.android.camera.action.CROP");
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 250);
					intent.putExtra("outputY", 250);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 200);
				}
			} else {
				Log.i("TestFile", "SD card is not avaiable/writeable right now.");
			}
			break;
		/** 调用图片剪辑软件返回结果 */
		case 200:
			if (resultCode == RESULT_OK) {
				// Because return-data was requested, the cropped image arrives as the "data"
				// extra.
				upbitmap = (Bitmap) data.getParcelableExtra("data");
				// 缓存压缩裁剪
				String smallFilePath = ZoomBitmap.saveBitmap2file(upbitmap);
				// The saved file path is kept in uploadFile.
				uploadFile = new File(smallFilePath);
			}
			break;
		default:
			break;
		}
	}

	private Uri mUri;

	// 头像上传接口OnUploadListener
	private OnUploadListener mOnUploadListener = new OnUploadListener() {
		// Each upload stage only shows a toast, and progress values are ignored.
		@Override
		public void onProgress(int what, int progress) {
		}

		@Override
		public void onStart(int what) {
			toast("图片开始上传");
		}

		@Override
		public void onFinish(int what) {
			toast("上传图片成功");
		}

		@Override
		public void onError(int what, Exception exception) {
			toast("上传图片失败");
		}

		@Override
		public void onCancel(int what) {
			toast("图片上传取消");
		}
	};

	/**
	 * Drives the resend link. Each tick greys it out, disables it and shows the seconds left.
	 * Finishing turns it white, restores its text and makes it clickable again.
	 */
	@SuppressLint("ResourceAsColor")
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			acquire_security_code.setTextColor(getResources().getColor(R.color.white));
			acquire_security_code.setText("重新获取验证码");
			acquire_security_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			acquire_security_code.setTextColor(getResources().getColor(R.color.gray));
			acquire_security_code.setClickable(false);
			// Integer division shows whole seconds, so 42500 ms left shows as 42.
			acquire_security_code.setText(millisUntilFinished / 1000 + "秒可重新获取");
		}
	}
}
