package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One answer button of a poll: its text, the message shown on choosing it, and what the button
 * does (buttonType; 1 opens externalLink).
 */
public class PollItem implements Serializable {

    @SerializedName("poll_item_id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    @SerializedName("button_type")
    private int buttonType;

    @SerializedName("external_link")
    private String externalLink;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getButtonType() {
        return buttonType;
    }

    public String getExternalLink() {
        return externalLink;
    }
}
