/*
 * Collects a phone number, an amount from a fixed list and a payment method, then starts payment.
 * Choosing an amount fills the shared orderPayInfo and clears both payment checkboxes. Checking a
 * payment checkbox runs payment(), which validates the number and amount and sends a GET request
 * to create a recharge order, and then builds the matching pay helper from orderPayInfo. When the
 * server answers with a numeric msg, that value becomes the trade number and payment-success URL,
 * and on the WeChat path the prepay id is requested. The confirm button then calls the helper for
 * whichever checkbox is checked.
 */
package com.zenvorio.dudu.activity.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvorio.dudu.R;
import com.zenvorio.dudu.activity.IndexBaseActivity;
import com.zenvorio.dudu.activity.account.LoginActivity;
import com.zenvorio.dudu.activity.pay.alpay.AlipayUtil;
import com.zenvorio.dudu.activity.pay.wechat.WechatPayUtil;
import com.zenvorio.dudu.entity.OrderPayInfo;
import com.zenvorio.dudu.nohttp.FastJsonRequest;
import com.zenvorio.dudu.nohttp.HttpCallBack;
import com.zenvorio.dudu.nohttp.NoHttpUtil;
import com.zenvorio.dudu.util.StringUtil;
import com.zenvorio.dudu.util.UserUtil;
import com.zenvorio.dudu.view.SingleSelectCheckBoxs;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class RechargeActivity extends IndexBaseActivity{

	@ViewInject(R.id.alpay_zf)
	private CheckBox alpay_zf;
	@ViewInject(R.id.wechat_zf)
	private CheckBox wechat_zf;
	@ViewInject(R.id.queren_zf)
	private Button queren_zf;
	@ViewInject(R.id.more_user_account)
	private EditText more_user_account;
	@ViewInject(R.id.single_price)
	private SingleSelectCheckBoxs single_price;
	@ViewInject(R.id.more_for_other_prepaid_phone)
	private ImageView more_for_other_prepaid_phone;


	private UserUtil uu;
	private int id;
	private String userAccount;
	/**
	 * Amount labels, passed to single_price as its data; the index it reports is looked up in this
	 * same list.
	 */
	private List<String> mData =new ArrayList<String>();
	private String cost = null;
	/**
	 * Selected amount without the 元 suffix, e.g. "50" from "50元"; null until an amount is chosen
	 * and reset to null when the selection is cleared.
	 */
	private String payment= null;

	private OrderPayInfo orderPayInfo;
	private AlipayUtil alipayUtil;
	private WechatPayUtil wechatPayUtil;
	private String tel;
	/**
	 * Amount in hundredths, kept as a string for orderPayInfo.
	 */
	private String total_fee;
	private String successId;

	@Override
	protected int getScrollViewContentLayoutId() {
		return R.layout.activity_recharge;
	}

	@Override
	public void findView() {
		ViewUtils.inject(this);
		initCommonHead();
		getCommonHead().setTitle("账户充值");

		//判断是否登陆
		uu = new UserUtil();
		if (!uu.checkUser(RechargeActivity.this)) {
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			intent.putExtra("finishSelf", true);
			startActivity(intent);
		}else{
			try {
				// getUser is called twice, so id and tel come from separate reads; if reading "id"
				// throws, tel is never read and the account field stays empty.
				id = uu.getUser(RechargeActivity.this).getInt("id");
				tel = uu.getUser(RechargeActivity.this).getString("tel");
				more_user_account.setText(tel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//设置选择框数据
			mData.add("10元");
			mData.add("20元");
			mData.add("30元");
			mData.add("50元");
			mData.add("100元");
			mData.add("200元");
			mData.add("300元");
			mData.add("500元");
			single_price.setData(mData);
			single_price.setOnSelectListener(new OnSSChkClickEvent());
			//支付封装
			orderPayInfo = new OrderPayInfo();
			//给checkBox增加点击事件
			wechat_zf.setOnCheckedChangeListener(listener);
			alpay_zf.setOnCheckedChangeListener(listener);
		}
	}

	/**
	 * more_for_other_prepaid_phone is bound here but falls to the default branch and does nothing.
	 */
	@OnClick({R.id.queren_zf,R.id.more_for_other_prepaid_phone})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.queren_zf:
			// Only checkbox state picks the helper; each helper was built when its box was
			// checked, from orderPayInfo as it stood then.
			if (alpay_zf.isChecked()) {
				alipayUtil.pay(); 
			}else if(wechat_zf.isChecked()){
				wechatPayUtil.sendPayReq();
			}else{
				toast("请选择一种支付方式，进行支付");
			}
			break;
		default:
			break;
		}
	}

	//checkbox 的点击事件
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only a check acts. Unchecking the other box afterwards fires this listener again
			// with isChecked false, which does nothing, so the two boxes work as a single choice.
			switch (buttonView.getId()) {
			case R.id.alpay_zf:
				if (isChecked) {
					payment();
					// payment() runs first and the helper is built afterwards, whether or not the
					// input passed its checks.
					alipayUtil = AlipayUtil.getNewInstance(RechargeActivity.this, orderPayInfo);
					wechat_zf.setChecked(false);
				}
				break;
			case R.id.wechat_zf:
				if (isChecked) {
					payment();
					wechatPayUtil = WechatPayUtil.getNewInstance(RechargeActivity.this, orderPayInfo);
					alpay_zf.setChecked(false);
				}
				break;
			default:
				break;
			}
		}
	};

	//检测充值号码和金额
	private void payment() {
		userAccount = more_user_account.getText().toString().trim();  //充值号码
		if (StringUtil.empty(userAccount)) {
			toast("请输入要充值的号码");
			// Unchecking both boxes undoes the check that triggered this call, so the user must
			// pick the method again.
			wechat_zf.setChecked(false);
			alpay_zf.setChecked(false);
		}else if (StringUtil.empty(payment)) {
			toast("请选择支付金额，进行支付");
			wechat_zf.setChecked(false);
			alpay_zf.setChecked(false);
		}else{
			//提交数据
			String url = getResources().getString(R.string.url) +"Money/doMoney/userId/"+ id +"/money/"+ payment ;
			// The order request carries the amount in whole yuan, e.g. 50, not total_fee.
			FastJsonRequest requset = new FastJsonRequest(url, RequestMethod.GET);
			NoHttpUtil.getNewInstance().add(RechargeActivity.this, requset, callBack, 1, true, true, true);
		}
	}

	// 充值金额
	private class OnSSChkClickEvent implements SingleSelectCheckBoxs.OnSelectListener{
		@Override
		public void onSelect(Object position) {
			// A null position means the selection was cleared; payment becomes null so the next
			// checkbox check is rejected by payment().
			if(position == null){
				payment = null;
				Toast.makeText(getApplicationContext(), "请选择支付金额，进行支付" , Toast.LENGTH_SHORT).show();
			}else {
				cost = mData.get((Integer) position);
				payment = cost.replace("元", "");

				// Multiplies by 100 and truncates to int, e.g. "50" gives 5000.0 and then "5000".
				total_fee = (int) (Float.parseFloat(payment )*100)+"";
				orderPayInfo.setTotal_fee(total_fee);
				orderPayInfo.setPrice(payment);
				orderPayInfo.setBody("充值"+payment+"元");
				orderPayInfo.setSubject("嘟嘟来电:充值"+payment+"元");
				
				//勾选框为false
				wechat_zf.setChecked(false);
				alpay_zf.setChecked(false);

			}
		}
	}

	
	
	//监听充值请求结果
	private HttpCallBack<String> callBack = new HttpCallBack<String>() {
		@Override
		public void onSucceed(int what, Response<String> response) {
			if (what == 1) {
				try {
					String r = new JSONObject (response.get()).getString("msg");
					Log.d("充值提交接口",r );

					if (!r.equals(null)) {
						// Only when StringUtil.isDigit accepts msg is it taken as the order id,
						// e.g. "1234" gives trade number 1234 and the URL base +
						// "Money/paySuccess/id/1234".
						if (StringUtil.isDigit(r)) {
							//获取返回结果，即订单id，并封装
							successId = r;
							orderPayInfo.setTradeNo(successId);
							String url = getResources().getString(R.string.url) + "Money/paySuccess/id/"+ successId;
							orderPayInfo.setUrl(url);
							// The WeChat path needs a prepay id once the order exists; the Alipay
							// path has no step here and starts only from the confirm button.
							if (wechat_zf.isChecked()) {
								wechatPayUtil.getPrepayId();
							}
						}else{
							toast("系统繁忙，请稍后重试");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	
}
