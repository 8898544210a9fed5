/*
 * Holds one reported event. Its fields are stored as a table row and serialized into the JSON sent
 * to the listener, and the Gson @SerializedName keys equal the table's column names.
 * DataReportManager and readReportData use the empty constructor and fill every field through
 * setters. The three-argument constructor generates the id and timestamps itself.
 */
package com.hl.data.report;

import com.google.gson.annotations.SerializedName;
import com.hl.base.utils.HLStringUtils;

import java.util.UUID;

public class ReportDataModel {

    // id 是唯一编号
    @SerializedName("id")
    private String id;

    @SerializedName("event_name")
    private String eventName;

    @SerializedName("event_data")
    private String eventData;

    @SerializedName("event_id")
    private long eventId;

    // 时间戳，
    @SerializedName("time")
    private long time;

    @SerializedName("time_string")
    private String timeString;

    public long getTime() {
        return time;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public long getEventId() {
        return eventId;
    }

    public String getEventData() {
        return eventData;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public ReportDataModel() {
    }

    /**
     * Takes eventData before eventName, the reverse of the field order.
     */
    public ReportDataModel(String eventData, String eventName, long eventId) {
        // A fresh random UUID serves as the primary key when the model is inserted.
        this.id = UUID.randomUUID().toString();
        this.time = System.currentTimeMillis();
        // Formatted from the same millisecond value just stored, so time and timeString always
        // agree.
        this.timeString = HLStringUtils.formatTime(this.time);
        this.eventName = eventName;
        this.eventData = eventData;
        this.eventId = eventId;
    }
}
