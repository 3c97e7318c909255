/*
 * Serializable wrapper around a queryPlaceOrder list of DetailAddress entries. The getter returns
 * the stored reference, which is null until set.
 */
package com.seltanix.bean;

import java.io.Serializable;
import java.util.List;

public class Address implements Serializable {
	
	private List<DetailAddress> queryPlaceOrder;

	public List<DetailAddress> getQueryPlaceOrder() {
		return queryPlaceOrder;
	}

	public void setQueryPlaceOrder(List<DetailAddress> queryPlaceOrder) {
		this.queryPlaceOrder = queryPlaceOrder;
	}	
	
}
