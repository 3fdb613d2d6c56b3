package com.melmenix.models.countrymodels;

import com.melmenix.models.DialogListModel;

/**
 * A country or city as the server lists it ("id", "name"): a dialog list item
 */
public class Data extends DialogListModel {

    public Data() {
        super(null, null);
    }
}
