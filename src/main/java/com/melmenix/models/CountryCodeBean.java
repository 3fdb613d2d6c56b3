/*
 * Holds a country name and a calling code, with no setters. CountryCodeAdapter puts "+" before the
 * code whenever it shows or returns it.
 */
package com.melmenix.models;

public class CountryCodeBean {

    private String name;
    private String code;

    public CountryCodeBean(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
