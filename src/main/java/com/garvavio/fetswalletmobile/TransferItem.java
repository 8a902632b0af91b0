/*
 * Holds one transfer option: a display name, a description, the logo_id icon selector, tranId and
 * two flags, lookup and bank_data, all reached through plain getters and setters. Nothing sets
 * them at construction, so they start as null, false or 0 until their setters run.
 */
package com.garvavio.fetswalletmobile;

public class TransferItem {
	
	private String name;
	private boolean lookup,bank_data;
	private String description;
	private int logo_id;
	private int tranId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isLookup() {
		return lookup;
	}

	public void setLookup(boolean lookup) {
		this.lookup = lookup;
	}

	public boolean isBank_data() {
		return bank_data;
	}

	public void setBank_data(boolean bank_data) {
		this.bank_data = bank_data;
	}

	public int getLogo_id() {
		return logo_id;
	}

	public void setLogo_id(int logo_id) {
		this.logo_id = logo_id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getTranId() {
		return tranId;
	}

	public void setTranId(int tranId) {
		this.tranId = tranId;
	}
}
