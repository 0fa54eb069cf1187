package com.norravio.vive.models;

import java.util.Date;

/**
 * Query for the events of one day. Subclasses add an event type or a location id.
 */
public class EventoData {

    private Date date;

    public EventoData() {}

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

}
