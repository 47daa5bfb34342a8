package com.zenvorio.dudu.entity;

/**
 * The tariff the server sends.
 */
public class Tariff {
	private String fee;

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}
}
