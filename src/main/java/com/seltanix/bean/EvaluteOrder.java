/*
 * Serializable holder for one int evaluateStatus, which is 0 until setEvaluateStatus is called.
 */
package com.seltanix.bean;

import java.io.Serializable;

public class EvaluteOrder implements Serializable {
	
	private int evaluateStatus;

	public int getEvaluateStatus() {
		return evaluateStatus;
	}

	public void setEvaluateStatus(int evaluateStatus) {
		this.evaluateStatus = evaluateStatus;
	}

}
