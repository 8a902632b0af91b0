/*
 * Mutable data holder for one transfer bank, where each value is written and read through its own
 * setter and getter with no validation or conversion.
 */
package com.garvavio.fetswalletmobile;

/**
 * Holds one bank for transfers. Fields stay null until set.
 */
public class BankItem {

	private String name;
	private String description;
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
