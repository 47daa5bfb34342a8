/*
 * Holds a call-log entry or a contact: number, name, and duration, type and date, all as text set
 * and read through plain accessors with no checks.
 */
package com.zenvorio.dudu.entity;

/**
 * A call-log entry, or a contact with its number.
 */
public class CallLogBean {
	private int id;
	private String number;
	private String name;
	/**
	 * Held as given; StringUtil.secToTime makes such text from seconds, e.g. 65 into 01:05.
	 */
	private String duration;
	private String type;
	private String date;

	public void setId(int id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
