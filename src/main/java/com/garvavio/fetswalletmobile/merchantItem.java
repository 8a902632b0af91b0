/*
 * Plain data holder for one biller entry; merchantAdapter reads its name, category name and
 * category id for display and search. Every field starts at its default and is filled through
 * setters after the no-argument constructor.
 */
package com.garvavio.fetswalletmobile;

public class merchantItem {
    private long merchant_id;
    private String msisdn;
    private String merchantName;
    /**
     * merchantAdapter maps 1 and 2 to specific icons and any other value to a generic one.
     */
    private long category_id;
    private String categotyName;
    private boolean lookup,period,isPhoneNumber;
    private String accountLabel;
    private long wallet_id;

    /**
     * Leaves numbers at 0, strings null and flags false until the setters are called.
     */
    public merchantItem(){

    }

    public long getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(long merchant_id) {
        this.merchant_id = merchant_id;
    }

    /**
     * Must be set before the item is shown or searched, because merchantAdapter calls toLowerCase
     * on it and a null name throws.
     */
    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    public String getCategotyName() {
        return categotyName;
    }

    public void setCategotyName(String categotyName) {
        this.categotyName = categotyName;
    }

    public boolean isLookup() {
        return lookup;
    }

    public void setLookup(boolean lookup) {
        this.lookup = lookup;
    }

    public boolean isPeriod() {
        return period;
    }

    public void setPeriod(boolean period) {
        this.period = period;
    }

    public boolean isPhoneNumber() {
        return isPhoneNumber;
    }

    public void setPhoneNumber(boolean phoneNumber) {
        isPhoneNumber = phoneNumber;
    }

    public String getAccountLabel() {
        return accountLabel;
    }

    public void setAccountLabel(String accountLabel) {
        this.accountLabel = accountLabel;
    }

    public long getWallet_id() {
        return wallet_id;
    }

    public void setWallet_id(long wallet_id) {
        this.wallet_id = wallet_id;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }
}
