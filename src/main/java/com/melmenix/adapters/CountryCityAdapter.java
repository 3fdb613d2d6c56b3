/*
 * Reuses GenderListAdapter's one-text rows and click callback for country or city Data items,
 * which are DialogListModel subclasses.
 */
package com.melmenix.adapters;

import android.content.Context;

import com.melmenix.models.countrymodels.Data;

import java.util.List;

public class CountryCityAdapter extends GenderListAdapter {

    public CountryCityAdapter(Context context, List<Data> list) {
        super(context, list);
    }
}
