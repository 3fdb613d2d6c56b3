/*
 * Gson envelope of a city list: "Status" is false when missing, and "Data" reuses the country Data
 * items, which have the same id and name shape.
 */
package com.melmenix.models.citymodels;

import com.google.gson.annotations.SerializedName;
import com.melmenix.models.countrymodels.Data;

import java.util.List;

public class CityModel {

    @SerializedName("Status")
    private boolean status;
    @SerializedName("Data")
    private List<Data> data;

    public boolean getStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }
}
