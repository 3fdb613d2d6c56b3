/*
 * Gson model of one history entry with date, detail, mount and type, all kept as the raw strings
 * the server sends. Nothing here parses the date or the mount value. The setters let entries be
 * built or changed in code.
 */
package com.melmenix.models.historymodels;

import com.google.gson.annotations.SerializedName;

public class Datum {

    @SerializedName("date")
    private String date;
    @SerializedName("detail")
    private String detail;
    @SerializedName("mount")
    private String mount;
    @SerializedName("type")
    private String type;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getMount() {
        return mount;
    }

    public void setMount(String mount) {
        this.mount = mount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
