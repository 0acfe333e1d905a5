/*
 * Plain text holder for one call, whose number, time and duration ChildCallLogAdapter reads to
 * draw a row.
 */
package com.prirara.zeo.ui.calllog;

public class ChildCallRecord {

    String number;
    String time;
    String duration;
    String label;

    public String getNumber() {
        return number;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTime() {
        return time;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
