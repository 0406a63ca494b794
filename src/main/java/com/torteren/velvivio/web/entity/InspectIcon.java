package com.torteren.velvivio.web.entity;

import java.util.List;

/**
 * An inspection category of the config (inspect_icon), with its two icons and its checked items.
 */
public class InspectIcon {
	private String name;
	private String firstIcon;
	private String secondIcon;
	private List<String> description;

	public String getName() {
		return name;
	}

	public String getFirstIcon() {
		return firstIcon;
	}

	public String getSecondIcon() {
		return secondIcon;
	}

	public List<String> getDescription() {
		return description;
	}
}
