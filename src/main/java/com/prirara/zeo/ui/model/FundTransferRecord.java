/*
 * Holds one fund transfer as four strings, set once in the constructor and read back through
 * getters; the strings are stored exactly as given, with no parsing.
 */
package com.prirara.zeo.ui.model;

/**
 * One fund transfer in the transfer history.
 */
public class FundTransferRecord {

    String from;
    String to;
    String date;
    String amount;

    public FundTransferRecord(String from, String to, String date, String amount) {
        this.from = from;
        this.to = to;
        this.date = date;
        this.amount = amount;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }
}
