/*
 * Serializable pair of strings, strackeInfo and strackeTime, stored and returned exactly as given
 * by the setters. Both are null until set.
 */
package com.seltanix.bean;

import java.io.Serializable;

public class AferSellProgress implements Serializable {
	private String strackeInfo;
	private String strackeTime;

	public String getStrackeInfo() {
		return strackeInfo;
	}

	public void setStrackeInfo(String strackeInfo) {
		this.strackeInfo = strackeInfo;
	}

	public String getStrackeTime() {
		return strackeTime;
	}

	public void setStrackeTime(String strackeTime) {
		this.strackeTime = strackeTime;
	}
	

}
