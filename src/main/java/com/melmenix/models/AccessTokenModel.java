/*
 * Gson target for a response's "access_token" field, read through its getter only. The field stays
 * null when the JSON leaves it out.
 */
package com.melmenix.models;

import com.google.gson.annotations.SerializedName;

public class AccessTokenModel {

    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
