/*
 * Callback for a click on a list row and its position.
 */
package com.melmenix.interfaces;

import android.view.View;

public interface RecyclerClickListener {
    void onClick(View view, int position);
}
