package com.zenvorio.dudu.activity.pay.wechat;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenvorio.dudu.entity.OrderPayInfo;

import java.util.UUID;

import wxpay.WxPayApi;

/**
 * Pays a recharge order through WeChat: the order's prepay id from WeChat Pay, then a payment
 * request to the WeChat app.
 */
public class WechatPayUtil {
	private final Activity activity;
	private final OrderPayInfo orderPayInfo;
	private final IWXAPI api;
	private String prepayId;

	private WechatPayUtil(Activity activity, OrderPayInfo orderPayInfo) {
		this.activity = activity;
		this.orderPayInfo = orderPayInfo;
		// No WeChat app id is set: it is given when the app is registered with WeChat.
		this.api = WXAPIFactory.createWXAPI(activity, null);
	}

	public static WechatPayUtil getNewInstance(Activity activity, OrderPayInfo orderPayInfo) {
		return new WechatPayUtil(activity, orderPayInfo);
	}

	/** Asks WeChat Pay's unified order for the order's prepay id, off the main thread. */
	public void getPrepayId() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String id = WxPayApi.unifiedOrder(orderPayInfo.getTradeNo(), orderPayInfo.getBody(),
						orderPayInfo.getTotal_fee(), orderPayInfo.getUrl());
				handler.post(new Runnable() {
					@Override
					public void run() {
						prepayId = id;
						if (id == null) {
							toast("微信支付下单失败");
						}
					}
				});
			}
		}).start();
	}

	public void sendPayReq() {
		if (prepayId == null) {
			toast("微信支付订单尚未生成，请稍后再试");
			return;
		}
		PayReq req = new PayReq();
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		if (!api.sendReq(req)) {
			toast("未能调起微信支付，请确认已安装微信");
		}
	}

	private void toast(String msg) {
		Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
