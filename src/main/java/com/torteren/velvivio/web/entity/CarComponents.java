/*
 * A plain holder for four ConfigItem lists: in, out, bone and control. Its setters store the given
 * references and its getters return them, so each list is null until its setter runs.
 */
package com.torteren.velvivio.web.entity;

import java.util.List;

public class CarComponents {
	
	List<ConfigItem> in;
	public List<ConfigItem> getIn() {
		return in;
	}
	public void setIn(List<ConfigItem> in) {
		this.in = in;
	}
	public List<ConfigItem> getOut() {
		return out;
	}
	public void setOut(List<ConfigItem> out) {
		this.out = out;
	}
	public List<ConfigItem> getBone() {
		return bone;
	}
	public void setBone(List<ConfigItem> bone) {
		this.bone = bone;
	}
	public List<ConfigItem> getControl() {
		return control;
	}
	public void setControl(List<ConfigItem> control) {
		this.control = control;
	}
	List<ConfigItem> out;
	List<ConfigItem> bone;
	List<ConfigItem> control;
	


}
