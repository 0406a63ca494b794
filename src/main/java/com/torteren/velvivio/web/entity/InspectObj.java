package com.torteren.velvivio.web.entity;

import java.util.List;

/**
 * The inspection report of a car (CarInfo.inspect). time is in unix seconds, level is an index
 * into the config's inspect_level list.
 */
public class InspectObj {
	private Inspector inspector;
	private String time;
	private int level;
	private String result;
	private String wap;
	private List<InspectItem> item;

	public Inspector getInspector() {
		return inspector;
	}

	public String getTime() {
		return time;
	}

	public int getLevel() {
		return level;
	}

	public String getResult() {
		return result;
	}

	public String getWap() {
		return wap;
	}

	public List<InspectItem> getItem() {
		return item;
	}

	/**
	 * One checked item; is_ok is false when it has a problem.
	 */
	public static class InspectItem {
		private String content;
		private boolean is_ok;

		public String getContent() {
			return content;
		}

		public boolean is_ok() {
			return is_ok;
		}
	}
}
