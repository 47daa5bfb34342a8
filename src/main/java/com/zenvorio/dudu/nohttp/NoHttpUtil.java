package com.zenvorio.dudu.nohttp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.yolanda.nohttp.OnResponseListener;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestQueue;
import com.yolanda.nohttp.Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Every request to the app's server goes through here: one queue for the whole app, an optional
 * waiting dialog, failures told to the user, and the requests of a finishing screen cancelled.
 */
public class NoHttpUtil {

	private static RequestQueue	queue;
	private static Context		appContext;
	/** Each request still running, with the screen that added it. */
	private static final Map<Request<?>, Context> running = new HashMap<>();

	/** Set up by the Application before any request. */
	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static NoHttpUtil getNewInstance() {
		return new NoHttpUtil();
	}

	/**
	 * @param isLoading	show a waiting dialog until the answer comes
	 * @param canCancel	the waiting dialog can be cancelled, which cancels the request
	 * @param isShowError	tell the user when the request fails
	 */
	public <T> void add(Context context, final Request<T> request, final HttpCallBack<T> callBack, int what,
			boolean isLoading, boolean canCancel, final boolean isShowError) {
		if (queue == null) {
			queue = new RequestQueue();
		}
		final Context toastContext = appContext != null ? appContext : context.getApplicationContext();
		final ProgressDialog dialog = isLoading ? new ProgressDialog(context) : null;
		if (dialog != null) {
			dialog.setMessage("正在加载...");
			dialog.setCancelable(canCancel);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					cancel(request);
				}
			});
			dialog.show();
		}
		running.put(request, context);
		queue.add(what, request, new OnResponseListener<T>() {
			@Override
			public void onSucceed(int what, Response<T> response) {
				callBack.onSucceed(what, response);
			}

			@Override
			public void onFailed(int what, Exception exception) {
				if (isShowError) {
					Toast.makeText(toastContext, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish(int what) {
				running.remove(request);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	/** Cancels the requests of every screen that is finishing. */
	public void cancelAll() {
		for (Iterator<Map.Entry<Request<?>, Context>> it = running.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Request<?>, Context> entry = it.next();
			if (entry.getValue() instanceof Activity && ((Activity) entry.getValue()).isFinishing()) {
				entry.getKey().cancel();
				it.remove();
			}
		}
	}

	private static void cancel(Request<?> request) {
		request.cancel();
		running.remove(request);
	}
}
