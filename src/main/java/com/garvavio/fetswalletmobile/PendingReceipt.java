/*
 * Mutable data holder for one queued receipt, where each value is written and read through its own
 * setter and getter with no validation or conversion.
 */
package com.garvavio.fetswalletmobile;

/**
 * Holds one receipt waiting to be printed. Fields stay 0 or null until set.
 */
public class PendingReceipt {

	private String account;
	private String name;
	private String product;
	/**
	 * The date is kept as text, so its format is whatever the caller supplies.
	 */
	private String date;
	/**
	 * The amount is a plain double with no currency or scale attached.
	 */
	private double amount;
	private String ref;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}
}
