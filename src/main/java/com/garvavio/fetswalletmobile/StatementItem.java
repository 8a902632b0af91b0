/*
 * Holds one statement entry built from a getTransactions JSON object. It keeps text fields for
 * type, entry name, counterparty, reference, date, external number and service token, and doubles
 * for amount, charge and commission. Unset strings stay null and unset amounts stay 0.0.
 * commissionAmount therefore reads 0.0 until setCommissionAmount runs, and serviceToken stays null
 * when the response lacks it.
 */
package com.garvavio.fetswalletmobile;

public class StatementItem {

	private String tranType,tnxName,recipientName,tnxRefNumber,tnxdt,externalNumber,serviceToken;
	private double amount,chargeAmount,commissionAmount;

	/**
	 * Package-private, so only classes in this package can create entries.
	 */
	StatementItem(){}

	public void setTranType(String tranType){
		this.tranType=tranType;
	}
	public String getTranType(){
		return this.tranType;
	}

	public void setTnxName(String tnxName){
		this.tnxName=tnxName;
	}
	public String getTnxName(){
		return this.tnxName;
	}

	public void setRecipientName(String recipientName){
		this.recipientName=recipientName;
	}
	public String getRecipientName(){
		return this.recipientName;
	}

	public void setTnxRefNumber(String tnxRefNumber){
		this.tnxRefNumber=tnxRefNumber;
	}
	public String getTnxRefNumber(){
		return this.tnxRefNumber;
	}

	public void setTnxdt(String tnxdt){
		this.tnxdt=tnxdt;
	}
	public String getTnxdt(){
		return this.tnxdt;
	}

	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount=amount;
	}
	public double getChargeAmount() {
		return chargeAmount;
	}
	public void setChargeAmount(double chargeAmount) {
		this.chargeAmount=chargeAmount;
	}
	public double getCommissionAmount() {
		return commissionAmount;
	}
	public void setCommissionAmount(double commissionAmount) {
		this.commissionAmount=commissionAmount;
	}

	public String getExternalNumber() {
		return externalNumber;
	}
	public void setExternalNumber(String externalNumber) {
		this.externalNumber=externalNumber;
	}

	public String getServiceToken() {
		return serviceToken;
	}
	public void setServiceToken(String serviceToken) {
		this.serviceToken=serviceToken;
	}
}
