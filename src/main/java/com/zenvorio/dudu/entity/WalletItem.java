/*
 * Carries one wallet package, an int id with a name and its money as text, through plain getters
 * and setters.
 */
package com.zenvorio.dudu.entity;

/**
 * A package the wallet offers.
 */
public class WalletItem {
	private int id;
	private String name;
	private String money;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
