package com.cynora.core.content.obj;

/*
 * Content of a push message ("tickerText" extra): id of the user or video, text and type.
 */
public class TickerText {

    public int id;
    public String alert;
    public int type;

    public TickerText() {
    }

    public void setId(int id) {
        this.id = id;
    }
    public String getAlert() {
        return alert;
    }
    public void setAlert(String alert) {
        this.alert = alert;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
}
