/*
 * Gson envelope of the FAQ response: a "Status" flag that is false when missing, a "Message", and
 * the "Data" list of question and answer items.
 */
package com.melmenix.models.faqs;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FaqModel {

    @SerializedName("Status")
    private boolean status;
    @SerializedName("Message")
    private String message;
    @SerializedName("Data")
    private List<Datum> data;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Datum> getData() {
        return data;
    }
}
