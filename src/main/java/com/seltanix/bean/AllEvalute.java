/*
 * Serializable record of one evaluation entry. It holds only String fields, each with a matching
 * getter and setter and no logic between them. Every field starts null, so readers must handle
 * unset values.
 */
package com.seltanix.bean;

import java.io.Serializable;

public class AllEvalute implements Serializable {
	/**
	 * Several fields are declared on one line. evaluateData, orderTime and wholeGrade are kept as
	 * Strings, so any date or numeric format is left to whoever fills and reads them.
	 */
	private String evaluateData,myImages, myNickname,eimagesPath,myidea,orderTime,wholeGrade;
	/**
	 * Three separate sku strings, each read and written on its own.
	 */
	private String sku1,sku2,sku3;
	/**
	 * eimagesPath and these four fields give five fixed image slots rather than a list, so there
	 * is no field for a sixth image.
	 */
	private String eimagesTwo, eimagesThree,eimagesFour,eimagesFive;
	
	
	
	public String getSku1() {
		return sku1;
	}

	public void setSku1(String sku1) {
		this.sku1 = sku1;
	}

	public String getSku2() {
		return sku2;
	}

	public void setSku2(String sku2) {
		this.sku2 = sku2;
	}

	public String getSku3() {
		return sku3;
	}

	public void setSku3(String sku3) {
		this.sku3 = sku3;
	}

	public String getEvaluateData() {
		return evaluateData;
	}

	public void setEvaluateData(String evaluateData) {
		this.evaluateData = evaluateData;
	}

	public String getMyImages() {
		return myImages;
	}

	public void setMyImages(String myImages) {
		this.myImages = myImages;
	}

	public String getMyNickname() {
		return myNickname;
	}

	public void setMyNickname(String myNickname) {
		this.myNickname = myNickname;
	}

	public String getEimagesPath() {
		return eimagesPath;
	}

	public void setEimagesPath(String eimagesPath) {
		this.eimagesPath = eimagesPath;
	}

	public String getEimagesTwo() {
		return eimagesTwo;
	}

	public void setEimagesTwo(String eimagesTwo) {
		this.eimagesTwo = eimagesTwo;
	}

	public String getEimagesThree() {
		return eimagesThree;
	}

	public void setEimagesThree(String eimagesThree) {
		this.eimagesThree = eimagesThree;
	}

	public String getEimagesFour() {
		return eimagesFour;
	}

	public void setEimagesFour(String eimagesFour) {
		this.eimagesFour = eimagesFour;
	}

	public String getEimagesFive() {
		return eimagesFive;
	}

	public void setEimagesFive(String eimagesFive) {
		this.eimagesFive = eimagesFive;
	}

	public String getMyidea() {
		return myidea;
	}

	public void setMyidea(String myidea) {
		this.myidea = myidea;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getWholeGrade() {
		return wholeGrade;
	}

	public void setWholeGrade(String wholeGrade) {
		this.wholeGrade = wholeGrade;
	}

	
	

	

}
