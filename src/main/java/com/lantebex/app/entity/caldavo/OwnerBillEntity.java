/*
 * One month of a property bill: the month label and the fee, both strings with setters and
 * getters. The class is Serializable so a bill can pass between screens.
 */
package com.lantebex.app.entity.caldavo;

import java.io.Serializable;

/**
 * 某月的物业费账单. actualfee is a money amount as text.
 */
public class OwnerBillEntity implements Serializable {
	/**
	 * A fixed value of 1, so deserialization accepts copies as long as this value is kept.
	 */
	private static final long serialVersionUID = 1L;
	private String yearmonth;
	private String actualfee;

	public OwnerBillEntity() {
	}

	public String getYearmonth() {
		return yearmonth;
	}
	public void setYearmonth(String yearmonth) {
		this.yearmonth = yearmonth;
	}
	public String getActualfee() {
		return actualfee;
	}
	public void setActualfee(String actualfee) {
		this.actualfee = actualfee;
	}
}
