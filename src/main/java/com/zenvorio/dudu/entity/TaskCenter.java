/*
 * Carries one task's name, cost and pic through plain accessors; pic is an int while cost is kept
 * as text.
 */
package com.zenvorio.dudu.entity;

/**
 * A task of the task centre.
 */
public class TaskCenter {
	private int id;
	private String name;
	private int pic;
	private String cost;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPic() {
		return pic;
	}

	public void setPic(int pic) {
		this.pic = pic;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}
}
