package com.melmenix.models.countrymodels;

import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
