/*
 * Serializable holder for one addCart string, null until its setter runs.
 */
package com.seltanix.bean;

import java.io.Serializable;

public class AddCartLogin implements Serializable {
	private String addCart;

	public String getAddCart() {
		return addCart;
	}

	public void setAddCart(String addCart) {
		this.addCart = addCart;
	}

}
