/*
 * Serializable wrapper around a list of QueryProductCollect items. The field has the same name as
 * its element type, so the setter assigns it without this.
 */
package com.seltanix.bean;

import java.io.Serializable;
import java.util.List;

public class CollectProduct implements Serializable{

	private List<QueryProductCollect> QueryProductCollect;

	public void setQueryProductCollect(List<QueryProductCollect> productCollect) {
		QueryProductCollect = productCollect;
	}

	public List<QueryProductCollect> getQueryProductCollect() {
		return QueryProductCollect;
	}

}
