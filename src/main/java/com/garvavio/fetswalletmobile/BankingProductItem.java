package com.garvavio.fetswalletmobile;

/**
 * Holds one product of an organisation. opt tells whether it needs an OTP. Fields stay 0, false or
 * null until set.
 */
public class BankingProductItem {

	private String name;
	private String productName;
	private String description;
	private int id;
	private boolean opt;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isOpt() {
		return opt;
	}

	public void setOpt(boolean opt) {
		this.opt = opt;
	}
}
