/*
 * Serializable holder for two accessory groups, ornaments and jewelry, each with an id, a name, a
 * URL and a page URL, set and read through plain getters and setters.
 */
package com.seltanix.bean;

import java.io.Serializable;

public class Accessory implements Serializable{
	
	/**
	 * The ids are ints that stay 0 until set, while the name and URL strings stay null.
	 */
	private int ornamentsId;//饰品
	private String ornamentsName;
	private int jewelryId;//珠宝
	private String jewelryName;
	
	
	private String ornamentsUrl;
	
	private String jewelryUrl;
	
	/**
	 * The page URLs are stored apart from ornamentsUrl and jewelryUrl. Nothing here derives or
	 * checks one from the other.
	 */
	private String pageJewelryUrl;
	private String pageOrnamentsUrl;
	
	public String getPageOrnamentsUrl() {
		return pageOrnamentsUrl;
	}

	public void setPageOrnamentsUrl(String pageOrnamentsUrl) {
		this.pageOrnamentsUrl = pageOrnamentsUrl;
	}

	public String getPageJewelryUrl() {
		return pageJewelryUrl;
	}

	public void setPageJewelryUrl(String pageJewelryUrl) {
		this.pageJewelryUrl = pageJewelryUrl;
	}

	public String getJewelryUrl() {
		return jewelryUrl;
	}

	public void setJewelryUrl(String jewelryUrl) {
		this.jewelryUrl = jewelryUrl;
	}

	public String getOrnamentsUrl() {
		return ornamentsUrl;
	}

	public void setOrnamentsUrl(String ornamentsUrl) {
		this.ornamentsUrl = ornamentsUrl;
	}

	public int getOrnamentsId() {
		return ornamentsId;
	}

	public void setOrnamentsId(int ornamentsId) {
		this.ornamentsId = ornamentsId;
	}

	public String getOrnamentsName() {
		return ornamentsName;
	}

	public void setOrnamentsName(String ornamentsName) {
		this.ornamentsName = ornamentsName;
	}

	public int getJewelryId() {
		return jewelryId;
	}

	public void setJewelryId(int jewelryId) {
		this.jewelryId = jewelryId;
	}

	public String getJewelryName() {
		return jewelryName;
	}

	public void setJewelryName(String jewelryName) {
		this.jewelryName = jewelryName;
	}
	
	
	
}
