/*
 * Callback for a click on a view in a toolbar.
 */
package com.melmenix.interfaces;

import android.view.View;

public interface OnToolbarItemClickListener {
    void onToolbarItemClicked(View view);
}
