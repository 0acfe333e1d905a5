package com.prirara.zeo.ui.contacts;

/**
 * One number of a contact with its label (Home, Mobile, Work, Other).
 */
public class PhoneNumber {

    String number;
    String label;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
