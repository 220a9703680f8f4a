/*
 * Gson model of a poll: its id, trigger code and description, subject, text, start and end values,
 * and its items. It is Serializable because OverlayManager.showPoll puts it into PollFragment's
 * arguments under "EXTRA_POLL".
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PollData implements Serializable {
    @SerializedName("poll_id")
    private int id;

    @SerializedName("trigger_code")
    private String triggerCode;

    @SerializedName("trigger_desc")
    private String triggerDesc;

    @SerializedName("description")
    private String description;

    @SerializedName("subject")
    private String subject;

    @SerializedName("start_date")
    private long startDate;

    @SerializedName("end_date")
    private long endDate;

    /**
     * Null if the JSON has no "items".
     */
    @SerializedName("items")
    private List<PollItem> items;

    public String getDescription() {
        return description;
    }

    public long getEndDate() {
        return endDate;
    }

    public int getId() {
        return id;
    }

    public List<PollItem> getItems() {
        return items;
    }

    public long getStartDate() {
        return startDate;
    }

    public String getSubject() {
        return subject;
    }

    public String getTriggerCode() {
        return triggerCode;
    }

    public String getTriggerDesc() {
        return triggerDesc;
    }
}
