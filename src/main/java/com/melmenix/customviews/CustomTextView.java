/*
 * Adds nothing to AppCompatTextView. Both constructors only pass their arguments on; layout
 * inflation calls the second one.
 */
package com.melmenix.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
