/*
 * Plain holder for one call-log entry, with every field kept as text, including the duration and
 * the call count.
 */
package com.prirara.zeo.ui.calllog;

public class CallLogRecord {

    String number;
    String name;
    String date;
    String duration;
    /**
     * Count is kept as text. ContactCallLogAdapter adds it in brackets after the name unless it
     * equals 1, and calls equals on it, so it must not be null there.
     */
    String count;
    String type;

    public String getNumber() {
        return number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDuration() {
        return duration;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
