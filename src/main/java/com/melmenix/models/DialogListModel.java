/*
 * Id and name of a dialog list row, fixed at construction with no setters. GenderListAdapter shows
 * only the name.
 */
package com.melmenix.models;

public class DialogListModel {

    private String id;
    private String name;

    public DialogListModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
