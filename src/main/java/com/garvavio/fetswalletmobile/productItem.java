package com.garvavio.fetswalletmobile;

/**
 * Holds one product (or loan company) of a biller. Fields stay 0, false or null until set.
 */
public class productItem {

	private String name;
	private String code;
	private double amount;
	private long product_id;
	private boolean lookup;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public long getProduct_id() {
		return product_id;
	}

	public void setProduct_id(long product_id) {
		this.product_id = product_id;
	}

	public boolean isLookup() {
		return lookup;
	}

	public void setLookup(boolean lookup) {
		this.lookup = lookup;
	}
}
