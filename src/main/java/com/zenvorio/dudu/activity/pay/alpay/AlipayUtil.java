/*
 * Runs an Alipay payment for one OrderPayInfo on a new thread and reports the outcome in a toast
 * posted to the main looper, so pay can be called from any thread.
 */
package com.zenvorio.dudu.activity.pay.alpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zenvorio.dudu.entity.OrderPayInfo;

/**
 * Pays a recharge order through Alipay.
 */
public class AlipayUtil {
	private static final String PAID = "9000";

	private final Activity activity;
	private final OrderPayInfo orderPayInfo;

	private AlipayUtil(Activity activity, OrderPayInfo orderPayInfo) {
		this.activity = activity;
		this.orderPayInfo = orderPayInfo;
	}

	public static AlipayUtil getNewInstance(Activity activity, OrderPayInfo orderPayInfo) {
		return new AlipayUtil(activity, orderPayInfo);
	}

	/** Hands the order to Alipay off the main thread and tells the user the result on it. */
	public void pay() {
		// Each value sits in double quotes after its key, and the order's price, not total_fee,
		// goes in as total_fee.
		final String orderInfo = "out_trade_no=\"" + orderPayInfo.getTradeNo() + "\"&subject=\"" + orderPayInfo.getSubject()
				+ "\"&body=\"" + orderPayInfo.getBody() + "\"&total_fee=\"" + orderPayInfo.getPrice()
				+ "\"&notify_url=\"" + orderPayInfo.getUrl() + "\"";
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(activity).pay(orderInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// E.g. a result holding resultStatus={9000} shows the success toast; a
						// null result or any other status shows the failure one.
						boolean paid = result != null && result.contains("resultStatus={" + PAID + "}");
						Toast.makeText(activity.getApplicationContext(), paid ? "支付成功" : "支付失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}
}
