/*
 * Carries the user fields the server's JSON holds through plain getters and setters, with no
 * checks or conversion.
 */
package com.zenvorio.dudu.entity;

/**
 * A user as the server sends it.
 */
public class DuduUser {
	private String tel;
	private String name;
	private String demo;
	private String pic;
	/**
	 * Money, like every field here, is a String, so the value is kept as text and a sum or
	 * comparison needs parsing first.
	 */
	private String money;
	/**
	 * isMeal is text as well, so a test on it compares strings rather than booleans.
	 */
	private String isMeal;
	private String feeDemo;
	private String feeValue;

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDemo() {
		return demo;
	}

	public void setDemo(String demo) {
		this.demo = demo;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getIsMeal() {
		return isMeal;
	}

	public void setIsMeal(String isMeal) {
		this.isMeal = isMeal;
	}

	public String getFeeDemo() {
		return feeDemo;
	}

	public void setFeeDemo(String feeDemo) {
		this.feeDemo = feeDemo;
	}

	public String getFeeValue() {
		return feeValue;
	}

	public void setFeeValue(String feeValue) {
		this.feeValue = feeValue;
	}
}
