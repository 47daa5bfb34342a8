/*
 * Carries one recharge order for the payment helpers through plain accessors.
 */
package com.zenvorio.dudu.entity;

/**
 * A recharge order as the payment ways take it.
 */
public class OrderPayInfo {
	/**
	 * WechatPayUtil sends total_fee to its unified order, while AlipayUtil sends price as its
	 * total_fee, so each way reads a different field.
	 */
	private String total_fee;
	private String price;
	private String body;
	private String subject;
	/**
	 * Both payment ways pass tradeNo and url on; subject is read by AlipayUtil only.
	 */
	private String tradeNo;
	private String url;

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
