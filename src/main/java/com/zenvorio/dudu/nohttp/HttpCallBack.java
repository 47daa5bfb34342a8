package com.zenvorio.dudu.nohttp;

import com.yolanda.nohttp.Response;

/**
 * What a screen does with the server's answer to a request it added through NoHttpUtil; failures
 * are told by NoHttpUtil itself.
 */
public interface HttpCallBack<T> {
	void onSucceed(int what, Response<T> response);
}
