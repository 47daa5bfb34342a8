package com.zenvorio.dudu.entity;

/**
 * The app version the server offers.
 */
public class Version {
	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
