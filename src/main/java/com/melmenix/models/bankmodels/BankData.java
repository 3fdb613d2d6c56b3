/*
 * Gson model of one item with id, name and type strings and a nested list of DropDownData choices.
 * Each field reads the JSON name of the same spelling.
 */
package com.melmenix.models.bankmodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BankData {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    /**
     * A missing "data" field leaves this null, while an empty JSON array gives an empty list.
     */
    @SerializedName("data")
    private List<DropDownData> data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<DropDownData> getData() {
        return data;
    }

    public void setData(List<DropDownData> data) {
        this.data = data;
    }
}
