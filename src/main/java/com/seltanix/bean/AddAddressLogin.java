/*
 * Serializable holder for a single addPlaceOrder string, which is null until set.
 */
package com.seltanix.bean;

import java.io.Serializable;

public class AddAddressLogin implements Serializable {
	private String addPlaceOrder;

	public String getAddPlaceOrder() {
		return addPlaceOrder;
	}

	public void setAddPlaceOrder(String addPlaceOrder) {
		this.addPlaceOrder = addPlaceOrder;
	}

}
