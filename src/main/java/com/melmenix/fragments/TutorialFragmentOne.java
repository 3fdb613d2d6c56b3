/*
 * Supplies the first tutorial page's view, choosing the layout by the status_application string
 * resource the same way the activities do.
 */
package com.melmenix.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmenix.R;

public class TutorialFragmentOne extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // Only "4" inflates a layout. For any other value the method returns null, which leaves
        // the fragment without a view.
        switch (getResources().getString(R.string.status_application)) {
            case "4":
                view = inflater.inflate(R.layout.fragment_tutorial_one_melmenix, container, false);
                break;
            default:
                break;
        }
        return view;
    }

}
