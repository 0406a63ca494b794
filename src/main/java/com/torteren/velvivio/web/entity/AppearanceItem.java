package com.torteren.velvivio.web.entity;

/**
 * A part label of the appearance check; ok is false when the part has a problem.
 */
public class AppearanceItem {
	private String name;
	private boolean ok;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}
}
