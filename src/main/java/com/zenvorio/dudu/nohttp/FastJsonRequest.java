package com.zenvorio.dudu.nohttp;

import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestMethod;

import java.nio.charset.StandardCharsets;

/**
 * A request whose answer is the server's JSON text, parsed by the screen that asked.
 */
public class FastJsonRequest extends Request<String> {

	public FastJsonRequest(String url, RequestMethod requestMethod) {
		super(url, requestMethod);
	}

	@Override
	public String parseResponse(byte[] body) {
		return new String(body, StandardCharsets.UTF_8);
	}
}
