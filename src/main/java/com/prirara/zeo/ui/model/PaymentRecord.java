/*
 * Holds one recharge-history payment as four strings, filled through setters and read back through
 * getters. A field stays null until its setter runs.
 */
package com.prirara.zeo.ui.model;

/**
 * One voucher or transfer payment in the recharge history.
 */
public class PaymentRecord {

    String beforeBalance;
    String date;
    String amount;
    String paymentType;

    /**
     * The setter names differ from the field names: this one fills beforeBalance, which
     * getBeforeBalance returns.
     */
    public void setBalanceBeforePayment(String beforeBalance) {
        this.beforeBalance = beforeBalance;
    }

    public void setFundAddedTime(String date) {
        this.date = date;
    }

    public void setAmountAdded(String amount) {
        this.amount = amount;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getBeforeBalance() {
        return beforeBalance;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public String getPaymentType() {
        return paymentType;
    }
}
