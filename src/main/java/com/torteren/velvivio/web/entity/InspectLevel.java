package com.torteren.velvivio.web.entity;

/**
 * A car inspection level (config inspect_level); InspectObj.level is an index into the list.
 */
public class InspectLevel {
	private String code;
	private String name;
	private String description;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
